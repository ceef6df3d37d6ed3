package unnamed;

/**
 * Maps luminance onto a colour ramp: black becomes the shadow colour and white the highlight
 * colour, each given as red, green and blue from 0 to 1.
 */
public class ColorMatrixFilter extends ImageFilter {
    private final float[] shadow, highlight;

    public ColorMatrixFilter(float shadowRed, float shadowGreen, float shadowBlue,
                             float highlightRed, float highlightGreen, float highlightBlue) {
        shadow = new float[]{shadowRed, shadowGreen, shadowBlue};
        highlight = new float[]{highlightRed, highlightGreen, highlightBlue};
    }

    @Override
    int filterColor(int r, int g, int b) {
        float level = luminance(r, g, b);
        return rgb(ramp(0, level), ramp(1, level), ramp(2, level));
    }

    private float ramp(int channel, float level) {
        return shadow[channel] * (255 - level) + highlight[channel] * level;
    }
}
