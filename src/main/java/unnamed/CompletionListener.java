package unnamed;

import android.support.annotation.NonNull;

/**
 * One queued callback, called at most once with the completed task.
 */
interface CompletionListener<TResult> {

    /**
     * Called when a task is complete.
     *
     * @param task the completed task
     */
    void onComplete(@NonNull Task<TResult> task);
}
