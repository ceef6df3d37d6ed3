/*
 * Holds one global on/off switch, off until code sets it.
 */
package unnamed;

public class FeatureFlags {
    public static boolean enabled = false;
}
