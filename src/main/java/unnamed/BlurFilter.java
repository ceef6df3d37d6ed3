/*
 * Delegates in-place blurring to BitmapFilterImpl.blur with a fixed radius, four pixels unless the
 * package-private constructor sets another.
 */
package unnamed;

/** Softens the picture with a box blur. */
public class BlurFilter extends ImageFilter {
    private final int radius;

    public BlurFilter() {
        this(4);
    }

    BlurFilter(int radius) {
        this.radius = radius;
    }

    @Override
    void apply(int[] pixels, int width, int height) {
        BitmapFilterImpl.blur(pixels, width, height, radius);
    }
}
