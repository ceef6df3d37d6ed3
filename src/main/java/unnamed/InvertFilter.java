package unnamed;

/** Turns each colour into its opposite. */
public class InvertFilter extends ImageFilter {
    @Override
    int filterColor(int r, int g, int b) {
        return rgb(255 - r, 255 - g, 255 - b);
    }
}
