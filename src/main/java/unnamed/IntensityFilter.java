package unnamed;

/** Scales colour intensity, each colour's distance from its grey: 1 keeps it, 3 triples it. */
public class IntensityFilter extends ImageFilter {
    private final float intensity;

    public IntensityFilter(float intensity) {
        this.intensity = intensity;
    }

    @Override
    int filterColor(int r, int g, int b) {
        float gray = luminance(r, g, b);
        return rgb(gray + (r - gray) * intensity, gray + (g - gray) * intensity, gray + (b - gray) * intensity);
    }
}
