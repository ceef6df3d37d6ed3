package unnamed;

/** Faded, warm colours: lifted shadows and muted blue. */
public class VintageFilter extends ImageFilter {
    @Override
    int filterColor(int r, int g, int b) {
        return rgb(40 + 0.6f * r + 0.25f * g + 0.1f * b,
                25 + 0.15f * r + 0.65f * g + 0.1f * b,
                20 + 0.1f * r + 0.2f * g + 0.5f * b);
    }
}
