/*
 * Produces a filtered bitmap from a source, scaled by a ratio.
 */
package unnamed;

import android.graphics.Bitmap;

interface BitmapFilter {
    Bitmap applyFilter(Bitmap source, float applyRatio);
}
