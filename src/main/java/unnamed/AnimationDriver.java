/*
 * Runs a timed animation, reporting its progress to a single listener.
 */
package unnamed;

public interface AnimationDriver {
    void start(long duration);

    void stop();

    void setListener(AnimationListener listener);
}
