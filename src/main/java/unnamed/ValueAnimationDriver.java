/*
 * Drives an animation with a ValueAnimator that runs from 0 to 1 and forwards its start, update
 * and end events to an AnimationListener. The animator and its interpolator are set once in the
 * constructor, and each start call only sets the duration and restarts the same animator. Until
 * setListener receives a non-null listener, events go to a do-nothing default.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Interpolator;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ValueAnimationDriver implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, AnimationDriver {
    /**
     * The no-op default means callbacks never need a null check, and setListener keeps it that way
     * by ignoring null.
     */
    private AnimationListener listener = new AnimationListener() {
        @Override
        public void onStart() {}

        @Override
        public void onUpdate(float value) {}

        @Override
        public void onEnd() {}
    };
    private ValueAnimator animator;

    public ValueAnimationDriver(Interpolator interpolator) {
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setInterpolator(interpolator);
    }

    @Override
    public void start(long duration) {
        if (duration >= 0) {
            animator.setDuration(duration);
        } else {
            // A negative duration falls back to 150 ms; zero is kept.
            animator.setDuration(150L);
        }
        animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public void setListener(AnimationListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        listener.onStart();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.onEnd();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // ValueAnimator calls onAnimationEnd after a cancel, which delivers the one onEnd.
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // getAnimatedFraction gives the interpolated fraction, so listeners see the eased value,
        // not the raw elapsed time.
        listener.onUpdate(animation.getAnimatedFraction());
    }
}
