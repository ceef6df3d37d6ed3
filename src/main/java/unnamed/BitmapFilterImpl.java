package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Box blur with applyRatio as the radius in pixels, run in bands on BitmapFilterRunner's executor.
 * A radius below 1 returns the source itself.
 */
class BitmapFilterImpl implements BitmapFilter {

    @Override
    public Bitmap applyFilter(Bitmap source, float applyRatio) {
        int radius = (int) applyRatio;
        if (radius < 1) {
            return source;
        }
        FilterRenderer renderer = new FilterRenderer(null);
        renderer.setSource(source);
        renderer.setFilter(new BlurFilter(radius));
        return renderer.render();
    }

    /** Blurs the pixels in place: rows first, then columns, each channel averaged over the box. */
    static void blur(final int[] pixels, final int width, final int height, final int radius) {
        final int[] rows = new int[pixels.length];
        runInBands(height, new Band() {
            public void run(int line) {
                blurLine(pixels, rows, line * width, 1, width, radius);
            }
        });
        runInBands(width, new Band() {
            public void run(int line) {
                blurLine(rows, pixels, line, width, height, radius);
            }
        });
    }

    /** Averages count pixels from start, step apart, over 2 * radius + 1, clamped at the ends. */
    private static void blurLine(int[] in, int[] out, int start, int step, int count, int radius) {
        int size = 2 * radius + 1;
        for (int i = 0; i < count; i++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = i - radius; k <= i + radius; k++) {
                int color = in[start + Math.max(0, Math.min(count - 1, k)) * step];
                a += color >>> 24;
                r += (color >> 16) & 0xff;
                g += (color >> 8) & 0xff;
                b += color & 0xff;
            }
            out[start + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size);
        }
    }

    private interface Band {
        void run(int line);
    }

    /** Splits lines 0 to count into processorCount bands and waits for them all. */
    private static void runInBands(int count, final Band band) {
        int bands = BitmapFilterRunner.processorCount;
        List<Callable<Void>> tasks = new ArrayList<>();
        for (int i = 0; i < bands; i++) {
            final int from = count * i / bands, to = count * (i + 1) / bands;
            tasks.add(new Callable<Void>() {
                public Void call() {
                    for (int line = from; line < to; line++) {
                        band.run(line);
                    }
                    return null;
                }
            });
        }
        try {
            for (Future<Void> done : BitmapFilterRunner.executor.invokeAll(tasks)) {
                done.get();
            }
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}
