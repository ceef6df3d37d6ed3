package unnamed;

import android.support.annotation.NonNull;

/**
 * Producer side of a task. The owner completes it through setResult, setException or
 * trySetException and hands getTask to consumers.
 */
public class TaskCompletionSource<TResult> {

    /** The underlying task. */
    private final TaskImpl<TResult> task = new TaskImpl<>();

    /** Returns the underlying task. */
    @NonNull
    public Task<TResult> getTask() {
        return task;
    }

    /**
     * Sets the exception, causing the underlying task to fail.
     *
     * @param exception the exception to mark failure
     */
    public void setException(@NonNull Exception exception) {
        // A second completion goes through TaskImpl's not-complete check. trySetException instead
        // returns false when the task is already complete.
        task.setException(exception);
    }

    /**
     * Sets the result, causing the underlying task to succeed.
     *
     * @param result the result to mark success
     */
    public void setResult(TResult result) {
        task.setResult(result);
    }

    /**
     * Sets the exception, causing the underlying task to fail, unless the task is already complete.
     *
     * @param exception the exception to mark failure
     * @return true if the operation succeeded, false if the task is already complete
     */
    public boolean trySetException(@NonNull Exception exception) {
        return task.trySetException(exception);
    }
}
