/*
 * Callback that receives the exception from a failed task.
 */
package unnamed;

import android.support.annotation.NonNull;

public interface OnFailureListener {

    void onFailure(@NonNull Exception e);
}
