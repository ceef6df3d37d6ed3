package unnamed;

/**
 * A picture filter that FilterRenderer runs over a bitmap's pixels. This plain one leaves the
 * picture as it is; the colour filters change each pixel through filterColor.
 */
public class ImageFilter {

    /** Changes the ARGB pixels of a width by height picture in place. */
    void apply(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int rgb = filterColor((color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff);
            pixels[i] = (color & 0xff000000) | (rgb & 0xffffff);
        }
    }

    /** Returns the new colour as RGB for one pixel's red, green and blue, each 0 to 255. */
    int filterColor(int r, int g, int b) {
        return rgb(r, g, b);
    }

    /** Packs channels, each clamped to 0 to 255. */
    static int rgb(float r, float g, float b) {
        return clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    static float luminance(int r, int g, int b) {
        return 0.299f * r + 0.587f * g + 0.114f * b;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
