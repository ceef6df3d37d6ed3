/*
 * Static slot sharing one Bitmap across any code in the process.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapHolder {
    public static Bitmap bitmap;
}
