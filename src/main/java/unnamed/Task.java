package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * Outcome of an operation that completes once, with either a result or an exception. Success and
 * failure listeners are each called at most once, on their own executor, whether added before or
 * after completion. getResult wraps a failure in TaskExecutionException.
 */
public abstract class Task<TResult> {

    /**
     * Adds a listener that is called when the task fails.  The listener will be called on the
     * executor specifed.
     *
     * @param executor the executor to use to dispatch the listener
     * @param listener the listener that will be called when the task fails
     * @return this task
     */
    @NonNull
    public abstract Task<TResult> addOnFailureListener(@NonNull Executor executor,
                                                       @NonNull OnFailureListener listener);

    /**
     * Adds a listener that is called when the task succeeds.  The listener will be called on the
     * executor specified.
     *
     * @param executor the executor to use to dispatch the listener
     * @param listener the listener that will be called when the task succeeds
     * @return this task
     */
    @NonNull
    public abstract Task<TResult> addOnSuccessListener(@NonNull Executor executor,
                                                       @NonNull OnSuccessListener<? super TResult> listener);

    /**
     * Returns whether or not the task has completed successfully.
     */
    public abstract boolean isSuccessful();

    /**
     * Returns the result of the task, if it has completed successfully.
     *
     * @throws TaskExecutionException if the task failed
     */
    public abstract TResult getResult();

    /**
     * Returns the exception causing the task to fail, if it has failed.
     */
    @Nullable
    public abstract Exception getException();
}
