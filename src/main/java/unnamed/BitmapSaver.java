/*
 * Writes a bitmap as a PNG file under the app's external files directory and returns that file's
 * absolute path.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapSaver {
    public static String saveBitmap(Bitmap image, Context c, String path) {
        // The data directory's absolute path is passed as the type argument, so the file sits in
        // that named subdirectory of the external files directory, with path appended.
        File file = new File(c.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath() + File.separator + path);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                // If writing fails, the bitmap is recycled and the error logged, so the caller
                // must not draw it afterwards.
                image.recycle();
                Log.e("SAVE_IMAGE", e.getMessage(), e);
            } finally {
                fos.close();
            }

        } catch (Exception e) {
            image.recycle();
            Log.e("SAVE_IMAGE", e.getMessage(), e);
        }

        // The path is returned whether or not the write succeeded.
        return file.getAbsolutePath();
    }
}
