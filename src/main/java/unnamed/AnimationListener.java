/*
 * Callbacks for an animation's start, each progress value and its end.
 */
package unnamed;

public interface AnimationListener {
    void onStart();

    void onUpdate(float value);

    void onEnd();
}
