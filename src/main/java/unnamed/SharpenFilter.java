package unnamed;

/** Sharpens edges: each pixel moves away from the blurred picture by its own difference to it. */
public class SharpenFilter extends ImageFilter {
    @Override
    void apply(int[] pixels, int width, int height) {
        int[] blurred = pixels.clone();
        BitmapFilterImpl.blur(blurred, width, height, 1);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i], soft = blurred[i];
            pixels[i] = (color & 0xff000000) | rgb(sharpen(color >> 16, soft >> 16),
                    sharpen(color >> 8, soft >> 8), sharpen(color, soft));
        }
    }

    private static int sharpen(int channel, int softChannel) {
        return 2 * (channel & 0xff) - (softChannel & 0xff);
    }
}
