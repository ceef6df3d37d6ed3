package unnamed;

import android.view.View;

/**
 * Callback that receives a chosen item's view, its position and a mode number.
 */
public interface OnItemSelectedListener {
    void onItemSelected(View view, int position, int mode);
}
