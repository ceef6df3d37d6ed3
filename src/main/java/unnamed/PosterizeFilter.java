/*
 * Rounds each channel to the nearest of 0, 85, 170 and 255.
 */
package unnamed;

/** Reduces each channel to four levels. */
public class PosterizeFilter extends ImageFilter {
    private static final int LEVELS = 4;

    @Override
    int filterColor(int r, int g, int b) {
        return rgb(level(r), level(g), level(b));
    }

    private static float level(int value) {
        // 100 gives 1.18, which rounds to 1, so 85.
        return Math.round(value * (LEVELS - 1) / 255f) * 255f / (LEVELS - 1);
    }
}
