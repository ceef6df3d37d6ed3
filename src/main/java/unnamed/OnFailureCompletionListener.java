package unnamed;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Adapts an OnFailureListener to the completion queue. It does nothing for a successful task.
 */
class OnFailureCompletionListener<TResult> implements CompletionListener<TResult> {

    /** Used to make changes atomic between methods and the inner task. */
    private final Object lock = new Object();

    /** The executor to call the listener on. */
    private final Executor executor;

    /** The listener to call when the task fails. */
    private OnFailureListener onFailureListener;

    public OnFailureCompletionListener(@NonNull Executor executor,
                                       @NonNull OnFailureListener onFailureListener) {
        this.executor = executor;
        this.onFailureListener = onFailureListener;
    }

    @Override
    public void onComplete(@NonNull final Task<TResult> task) {
        if (!task.isSuccessful()) {
            // A null listener skips posting to the executor entirely.
            synchronized (lock) {
                if (onFailureListener == null) {
                    return;
                }
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the executor thread under the same lock. getException is
                    // non-null here, because a completed task that is not successful always holds
                    // an exception.
                    synchronized (lock) {
                        if (onFailureListener != null) {
                            onFailureListener.onFailure(task.getException());
                        }
                    }
                }
            });
        }
    }
}
