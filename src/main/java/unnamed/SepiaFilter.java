/*
 * Weights all three channels into each output; rgb clamps the sums, so bright pixels saturate.
 */
package unnamed;

/** Brown-toned monochrome. */
public class SepiaFilter extends ImageFilter {
    @Override
    int filterColor(int r, int g, int b) {
        return rgb(0.393f * r + 0.769f * g + 0.189f * b,
                0.349f * r + 0.686f * g + 0.168f * b,
                0.272f * r + 0.534f * g + 0.131f * b);
    }
}
