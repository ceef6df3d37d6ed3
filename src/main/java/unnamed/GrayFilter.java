package unnamed;

/** Shades of grey by luminance. */
public class GrayFilter extends ImageFilter {
    @Override
    int filterColor(int r, int g, int b) {
        float gray = luminance(r, g, b);
        return rgb(gray, gray, gray);
    }
}
