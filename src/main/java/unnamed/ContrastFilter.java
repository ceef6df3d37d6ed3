package unnamed;

/** Spreads colours away from mid grey: amount 1 doubles the contrast, 0 keeps it. */
public class ContrastFilter extends ImageFilter {
    private final float factor;

    public ContrastFilter(float amount) {
        factor = 1 + amount;
    }

    @Override
    int filterColor(int r, int g, int b) {
        return rgb(128 + (r - 128) * factor, 128 + (g - 128) * factor, 128 + (b - 128) * factor);
    }
}
