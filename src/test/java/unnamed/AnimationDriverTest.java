/*
 * Two animation drivers are tested through their listener calls: one start, progress values that
 * never fall and never pass 1, then one end, with stop() able to end a run early.
 * ValueAnimationDriver is advanced by idling the main looper. ScheduledAnimationDriver reports
 * from its scheduler thread, so its test moves Robolectric's system clock forward and polls the
 * recorded calls until the expected value appears. Starting a scheduled driver a second time is
 * checked to shut down its first scheduler, and a zero duration to report progress 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;

@RunWith(RobolectricTestRunner.class)
public class AnimationDriverTest {

    /** Records the calls, from any thread. */
    static class Recorder implements AnimationListener {
        /**
         * A copy-on-write list, because the scheduled driver adds calls from its own thread while
         * the test thread reads them.
         */
        final List<Object> calls = new CopyOnWriteArrayList<>();

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onUpdate(float value) {
            calls.add(value);
        }

        @Override
        public void onEnd() {
            calls.add("end");
        }

        boolean ended() {
            return calls.contains("end");
        }

        /** Progress rises from 0 to at most 1 between the start and the end. */
        void assertProgressBetweenStartAndEnd(float last) {
            assertEquals("start", calls.get(0));
            float previous = 0;
            for (Object call : calls.subList(1, calls.indexOf("end"))) {
                float value = (Float) call;
                assertTrue(value >= previous && value <= 1);
                previous = value;
            }
            assertEquals(last, previous, 0.01f);
        }
    }

    @Test
    public void valueDriverReportsStartProgressToOneAndEndAndStopEndsIt() {
        Recorder recorder = new Recorder();
        ValueAnimationDriver driver = new ValueAnimationDriver(new LinearInterpolator());
        driver.setListener(recorder);
        driver.setListener(null);
        driver.start(300);
        // 400 ms of looper time runs past the 300 ms duration, so the run ends on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(recorder.ended());
        recorder.assertProgressBetweenStartAndEnd(1);

        Recorder stopped = new Recorder();
        driver.setListener(stopped);
        driver.start(300);
        // Stopping right after the start still reports an end, and no progress above 0 is seen.
        driver.stop();
        assertTrue(stopped.ended());
        stopped.assertProgressBetweenStartAndEnd(0);
    }

    @Test
    public void scheduledDriverReportsStartProgressAndEndPastItsDurationAndStopEndsIt() throws Exception {
        Recorder recorder = new Recorder();
        ScheduledAnimationDriver driver = new ScheduledAnimationDriver(new LinearInterpolator());
        driver.setListener(recorder);
        driver.start(100);
        waitFor(recorder, 0f);
        // On a linear interpolator, 50 ms of a 100 ms run gives progress 0.5.
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        waitFor(recorder, 0.5f);
        // 110 ms in total is past the duration. The end arrives with no further progress value, so
        // the last one seen stays 0.5.
        ShadowSystemClock.advanceBy(Duration.ofMillis(60));
        // Polls with no time limit, so the test hangs if the end never comes.
        while (!recorder.ended()) {
            Thread.sleep(10);
        }
        recorder.assertProgressBetweenStartAndEnd(0.5f);

        Recorder stopped = new Recorder();
        driver.setListener(stopped);
        driver.start(100);
        driver.stop();
        assertTrue(stopped.ended());
        assertEquals("start", stopped.calls.get(0));
    }

    @Test
    public void scheduledDriverStartedAgainRunsOneScheduleAndAZeroDurationReportsOne() throws Exception {
        Recorder recorder = new Recorder();
        ScheduledAnimationDriver driver = new ScheduledAnimationDriver(new LinearInterpolator());
        driver.setListener(recorder);
        driver.start(1000);
        // Keeps the first scheduler, so the test can check that a second start shuts it down.
        ScheduledExecutorService first = driver.scheduler;
        driver.start(0);
        assertTrue(first.isShutdown());
        // A zero duration reports progress 1 rather than the NaN that dividing 0 by 0 would give.
        waitFor(recorder, 1f);
        assertFalse(recorder.calls.contains(Float.NaN));
        driver.stop();
    }

    /** Waits for the scheduler thread to report the progress. */
    static void waitFor(Recorder recorder, float value) throws InterruptedException {
        // Waits at most 5 seconds of real time. contains matches the boxed Float exactly, so the
        // reported value has to equal the one given.
        long until = System.currentTimeMillis() + 5000;
        while (!recorder.calls.contains(value) && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        assertTrue(recorder.calls.contains(value));
    }
}
