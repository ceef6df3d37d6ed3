/*
 * Completion listener that acts only on successful tasks, posting the task's result to an
 * OnSuccessListener on the given executor. The listener field is checked under the lock before
 * posting, and again inside the posted runnable, so a null field at either point means no call.
 * Failed tasks are ignored.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

class OnSuccessCompletionListener<TResult> implements CompletionListener<TResult> {

    /** Used to make changes atomic between methods and the inner task. */
    private final Object lock = new Object();

    /** The executor to call the listener on. */
    private final Executor executor;

    /** The listener to call on success. */
    private OnSuccessListener<? super TResult> onSuccessListener;

    public OnSuccessCompletionListener(@NonNull Executor executor,
                                       @NonNull OnSuccessListener<? super TResult> onSuccessListener) {
        this.executor = executor;
        this.onSuccessListener = onSuccessListener;
    }

    @Override
    public void onComplete(@NonNull final Task<TResult> task) {
        if (task.isSuccessful()) {
            synchronized (lock) {
                if (onSuccessListener == null) {
                    return;
                }
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (onSuccessListener != null) {
                            onSuccessListener.onSuccess(task.getResult());
                        }
                    }
                }
            });
        }
    }
}
