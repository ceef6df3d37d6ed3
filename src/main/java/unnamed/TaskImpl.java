package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executor;

/**
 * Task behind TaskCompletionSource. The completion state is guarded by lock, and listener dispatch
 * always happens after that lock is released.
 */
final class TaskImpl<TResult> extends Task<TResult> {

    /** Used to make operations on the complete bit atomic. */
    private final Object lock = new Object();

    /** A queue of listeners to call when the task completes. */
    private final CompletionListenerQueue<TResult> completionQueue =
            new CompletionListenerQueue<>();

    /** Whether the task is complete, as indicated by the result and exception. */
    private boolean complete;

    /** The result of a successful task. */
    private TResult result;

    /** The exception causing a failed task. */
    private Exception exception;

    /** Throws if the task is not complete. */
    private void checkComplete() {
        Preconditions.checkState(complete, "Task is not yet complete");
    }

    /** Throws if the task is already complete. */
    private void checkNotComplete() {
        Preconditions.checkState(!complete, "Task is already complete");
    }

    /** If the task is complete, dispatches the queue such that listeners will be called. */
    private void dispatchIfComplete() {
        // Before completion, listeners wait in the queue until a set method dispatches them.
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }

        completionQueue.dispatch(this);
    }

    // Implements task
    @NonNull
    @Override
    public Task<TResult> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener) {
        // The listener is enqueued before completion is checked. If the task completes in between,
        // either this dispatch or the completing one still runs it.
        completionQueue.enqueue(new OnFailureCompletionListener<>(executor, listener));
        dispatchIfComplete();
        return this;
    }

    // Implements task
    @NonNull
    @Override
    public Task<TResult> addOnSuccessListener(@NonNull Executor executor,
                                              @NonNull OnSuccessListener<? super TResult> listener) {
        completionQueue.enqueue(new OnSuccessCompletionListener<>(executor, listener));
        dispatchIfComplete();
        return this;
    }

    /**
     * Sets the exception, causing the underlying task to fail.
     *
     * @param exception the exception to mark failure
     */
    public void setException(@NonNull Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");

        // The flag and the exception are set under one lock, so readers never see complete without
        // its outcome.
        synchronized (lock) {
            checkNotComplete();
            complete = true;
            this.exception = exception;
        }

        // Dispatch happens outside the lock, so listener code never runs while holding it.
        completionQueue.dispatch(this);
    }

    /**
     * Sets the result, causing the underlying task to succeed.
     *
     * @param result the result to mark success
     */
    public void setResult(TResult result) {
        // A null result is allowed and still counts as success, because exception stays null.
        synchronized (lock) {
            checkNotComplete();
            complete = true;
            this.result = result;
        }

        completionQueue.dispatch(this);
    }

    /**
     * Returns whether or not the task has completed successfully.
     */
    // Implements task
    @Override
    public boolean isSuccessful() {
        // False both before completion and after failure.
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    /**
     * Returns the result of the task, if it has completed successfully.
     *
     * @throws TaskExecutionException if the task failed
     */
    // Implements task
    @Override
    public TResult getResult() {
        synchronized (lock) {
            checkComplete();

            // The original exception becomes the wrapper's cause and is also returned by
            // getException.
            if (exception != null) {
                throw new TaskExecutionException(exception);
            }

            return result;
        }
    }

    /**
     * Sets the exception, causing the underlying task to fail, unless the task is already complete.
     *
     * @param exception the exception to mark failure
     * @return true if the operation succeeded, false if the task is already complete
     */
    public boolean trySetException(@NonNull Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");

        // Unlike setException, a second completion is not an error here. The first outcome is kept
        // and false is returned.
        synchronized (lock) {
            if (complete) {
                return false;
            }

            complete = true;
            this.exception = exception;
        }

        completionQueue.dispatch(this);
        return true;
    }

    /**
     * Returns the exception causing the task to fail, if it has failed.
     */
    // Implements task
    @Nullable
    @Override
    public Exception getException() {
        // Null both before completion and after success.
        synchronized (lock) {
            return exception;
        }
    }
}
