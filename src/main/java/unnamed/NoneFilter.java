package unnamed;

/** Leaves the picture as it is. */
public class NoneFilter extends ImageFilter {
}
