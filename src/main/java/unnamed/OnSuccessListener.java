package unnamed;

/**
 * Receives a successful task's result, which may be null since setResult accepts null.
 */
public interface OnSuccessListener<TResult> {

    /**
     * Called when the task completes successfully.
     *
     * @param result the result if available
     */
    void onSuccess(TResult result);
}
