package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Renders a source bitmap through an ImageFilter into a new bitmap of the source's size,
 * computed on the pixels.
 */
public class FilterRenderer {
    private Bitmap source;
    private ImageFilter filter = new ImageFilter();

    public FilterRenderer(Context context) {
    }

    public void setSource(Bitmap source) {
        this.source = source;
    }

    public void setFilter(ImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap render() {
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        filter.apply(pixels, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
