package unnamed;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduledAnimationDriver implements AnimationDriver {
    // About 30 frames per second
    private final static int FRAME_INTERVAL_MS = Math.round(1000f / 30);
    long startTime;
    long duration;
    ScheduledExecutorService scheduler;
    boolean running = false;
    private AnimationListener listener = new AnimationListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onUpdate(float value) {
        }

        @Override
        public void onEnd() {
        }
    };
    /**
     * Runs on the scheduler thread, so onUpdate and the final onEnd arrive off the calling thread.
     */
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            final long elapsedTime = (SystemClock.uptimeMillis() - startTime);
            // Ends only on the first tick past duration, so the last onUpdate may be below 1.
            if (elapsedTime > duration) {
                running = false;
                listener.onEnd();
                scheduler.shutdown();
            } else {
                long trimmedTime = Math.min(elapsedTime, duration);
                // Example: duration 300 and elapsed 150 give interpolator input 0.5. A zero
                // duration is already complete, at input 1.
                float currentValue = interpolator.getInterpolation(duration == 0 ? 1f : (float) trimmedTime / duration);
                // Caps interpolators that overshoot at 1.
                currentValue = Math.min(currentValue, 1f);
                listener.onUpdate(currentValue);
            }
        }
    };
    private Interpolator interpolator;
    public ScheduledAnimationDriver(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public void start(long duration) {

        if (duration >= 0) {
            this.duration = duration;
        } else {
            this.duration = 150L;
        }

        this.running = true;
        // onStart runs on the caller's thread, before startTime is taken.
        listener.onStart();
        startTime = SystemClock.uptimeMillis();

        // A fresh executor is made on each start, because a shut-down one accepts no new tasks.
        // One still running from an earlier start is shut down, so only one drives the listener.
        if (scheduler != null)
            scheduler.shutdown();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The period is 33 ms (1000/30 rounded), and the first frame runs immediately.
        scheduler.scheduleAtFixedRate(frameTask, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void stop() {
        this.running = false;
        scheduler.shutdown();
        listener.onEnd();
    }

    @Override
    public void setListener(AnimationListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }
}
