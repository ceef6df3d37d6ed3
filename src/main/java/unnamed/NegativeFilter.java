package unnamed;

/** A photographic negative: the inverted colours. */
public class NegativeFilter extends InvertFilter {
}
