/*
 * Stores bitmaps or raw streams under string keys and returns the file kept for a key; both writes
 * report success as a boolean and may throw IOException.
 */
package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface ImageCache {
    boolean putBitmap(final String key, final Bitmap bitmap) throws IOException;

    boolean putStream(final String key, final InputStream input, final IoUtils.CopyListener listener)
            throws IOException;

    File getFile(final String key);
}
