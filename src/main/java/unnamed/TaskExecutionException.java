package unnamed;

/**
 * Unchecked wrapper that getResult throws around a failed task's exception.
 */
public class TaskExecutionException extends RuntimeException {
    public TaskExecutionException(Throwable cause) {
        super(cause);
    }
}
