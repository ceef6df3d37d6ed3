/*
 * Holds one source bitmap and a BitmapFilterImpl, runs that filter on the calling thread for a
 * given progress value and keeps the latest output. The static thread pool is created when the
 * class loads, sized to the number of available processors.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapFilterRunner {
    private volatile static boolean running = true;
    final static int processorCount = Runtime.getRuntime().availableProcessors();
    final static ExecutorService executor = Executors.newFixedThreadPool(processorCount);
    private Bitmap result;
    private final Bitmap source;
    private final BitmapFilter filter;

    public BitmapFilterRunner(Bitmap source) {
        this.source = source;
        filter = new BitmapFilterImpl();
    }

    public Bitmap applyFilter(final int progress) {
        // The output is also stored so getResult can return it; getResult gives null before the
        // first call.
        result = filter.applyFilter(source, progress);
        return result;
    }

    public Bitmap getResult() {
        return result;
    }
}
