package unnamed;

/**
 * Holds a single int that is fixed at construction.
 */
public class ValueHolder {
    private int value;

    public ValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
