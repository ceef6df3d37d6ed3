package unnamed;

import android.support.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Runs each enqueued listener once, in insertion order, with only one thread draining at a time.
 */
class CompletionListenerQueue<TResult> {

    /** Used to make operations on the queue and the running flag atomic. */
    private final Object lock = new Object();

    /** A queue of listeners to call when the task completes. */
    private Queue<CompletionListener<TResult>> pending;

    /** Whether the queue is being processed. */
    private boolean running;

    /**
     * Calls every pending listener with the task, unless there are none or the queue is
     * already being processed.
     *
     * @param task the task to pass to the listeners
     */
    public void dispatch(@NonNull Task<TResult> task) {
        synchronized (lock) {
            // pending stays null until the first enqueue. A dispatch made while another is
            // draining returns at once, and the running loop picks up its listeners.
            if (pending == null || running) {
                return;
            }

            running = true;
        }

        while (true) {
            CompletionListener<TResult> next;

            synchronized (lock) {
                // Listeners run outside the lock, so one may enqueue or dispatch again. running
                // stays true until the queue is empty.
                next = pending.poll();
                if (next == null) {
                    running = false;
                    return;
                }
            }

            next.onComplete(task);
        }
    }

    /** Enqueues the listener. */
    public void enqueue(@NonNull CompletionListener<TResult> listener) {
        synchronized (lock) {
            if (pending == null) {
                pending = new ArrayDeque<>();
            }

            pending.add(listener);
        }
    }
}
