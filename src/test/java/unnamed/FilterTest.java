/*
 * Robolectric tests render image filters through FilterRenderer on tiny bitmaps. Colour filters
 * are checked on one pixel, and blur and sharpen on a two-tone edge. The pixels helper flattens a
 * bitmap row by row, so the edge image's indices 5 and 6 sit on either side of the boundary in its
 * first row. The last test covers BitmapFilterRunner, whose argument works as a blur radius: 0
 * hands back the same bitmap, and the changed pixels reach as far from the edge as the radius.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /** One pixel of the given colour. */
    static int filter(ImageFilter filter, int color) {
        return render(filter, pixel(color)).getPixel(0, 0);
    }

    static Bitmap pixel(int color) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, color);
        return bitmap;
    }

    static Bitmap render(ImageFilter filter, Bitmap source) {
        // The renderer is built with null, then given the source and the filter before render() is
        // called.
        FilterRenderer renderer = new FilterRenderer(null);
        renderer.setSource(source);
        renderer.setFilter(filter);
        return renderer.render();
    }

    /** 12 by 3: dark grey on the left half, light grey on the right. */
    static Bitmap edge() {
        Bitmap bitmap = Bitmap.createBitmap(12, 3, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 3; y++) {
                // The boundary lies between x 5 and x 6.
                bitmap.setPixel(x, y, x < 6 ? Color.rgb(60, 60, 60) : Color.rgb(200, 200, 200));
            }
        }
        return bitmap;
    }

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Stride equal to the width packs the rows back to back, so index = y * width + x.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void plainAndNoneFiltersKeepThePictureInANewBitmapOfItsSize() {
        Bitmap source = edge();
        // The base filter and NoneFilter must both return a same-sized copy that matches pixel for
        // pixel.
        for (ImageFilter filter : new ImageFilter[]{new ImageFilter(), new NoneFilter()}) {
            Bitmap output = render(filter, source);
            assertEquals(12, output.getWidth());
            assertEquals(3, output.getHeight());
            assertArrayEquals(pixels(source), pixels(output));
        }
    }

    @Test
    public void colourFiltersChangeEachPixelAsTheirNamesSayAndKeepAlpha() {
        int color = Color.argb(128, 200, 100, 50);
        // 255 - 200 = 55, 255 - 100 = 155, 255 - 50 = 205, and alpha 128 is kept.
        int inverted = Color.argb(128, 55, 155, 205);
        assertEquals(inverted, filter(new InvertFilter(), color));
        assertEquals(inverted, filter(new NegativeFilter(), color));
        int gray = filter(new GrayFilter(), color);
        assertEquals(Color.red(gray), Color.green(gray));
        assertEquals(Color.green(gray), Color.blue(gray));
        // Weighted grey: 59.8 + 58.7 + 5.7 = 124.2, which rounds to 124.
        assertEquals(Math.round(0.299f * 200 + 0.587f * 100 + 0.114f * 50), Color.red(gray));
        assertEquals(128, Color.alpha(gray));
        // Sepia turns grey brown: red above green above blue.
        int sepia = filter(new SepiaFilter(), Color.rgb(100, 100, 100));
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
        // Vintage lifts black to a warm tone.
        assertEquals(Color.rgb(40, 25, 20), filter(new VintageFilter(), Color.BLACK));
        assertEquals(Color.rgb(72, 192, 255), filter(new ContrastFilter(1.0f), Color.rgb(100, 160, 250)));
        // Intensity 3 moves each channel three times as far from the pixel's grey.
        int vivid = filter(new IntensityFilter(3.0f), Color.rgb(120, 100, 100));
        // Red and green start 20 apart, so after tripling they must end more than 58 apart,
        // leaving 2 for rounding.
        assertTrue(Color.red(vivid) - Color.green(vivid) > 3 * 20 - 2);
        // Each channel lands on a multiple of 85 here: 80 goes to 85, 160 to 170 and 240 to 255.
        assertEquals(Color.rgb(85, 170, 255), filter(new PosterizeFilter(), Color.rgb(80, 160, 240)));
        ColorMatrixFilter ramp = new ColorMatrixFilter(0.0f, 0.0f, 0.0f, 1.0f, 0.36f, 0.97f);
        // This matrix keeps black as black and maps white to (255, 92, 247).
        assertEquals(Color.BLACK, filter(ramp, Color.BLACK));
        assertEquals(Color.rgb(255, 92, 247), filter(ramp, Color.WHITE));
    }

    @Test
    public void blurSoftensAnEdgeAndSharpenSteepensIt() {
        int[] source = pixels(edge());
        int[] blurred = pixels(render(new BlurFilter(), edge()));
        int[] sharpened = pixels(render(new SharpenFilter(), edge()));
        // Beside the edge, blur brings the two sides together and sharpen pushes them apart.
        assertTrue(Color.red(blurred[5]) > Color.red(source[5]));
        assertTrue(Color.red(blurred[6]) < Color.red(source[6]));
        assertTrue(Color.red(sharpened[5]) < Color.red(source[5]));
        assertTrue(Color.red(sharpened[6]) > Color.red(source[6]));
        // Far from the edge, sharpening leaves the flat grey alone.
        assertEquals(source[0], sharpened[0]);
    }

    @Test
    public void backgroundBlurUsesTheRatioAsRadiusChangesAnEdgeAndLeavesFlatAlone() {
        Bitmap sharp = edge();
        // Radius 0 returns the very same bitmap, not a copy.
        assertSame(sharp, new BitmapFilterRunner(sharp).applyFilter(0));
        int[] source = pixels(sharp);
        int[] radius1 = pixels(new BitmapFilterRunner(sharp).applyFilter(1));
        int[] radius3 = pixels(new BitmapFilterRunner(sharp).applyFilter(3));
        // Radius 1 reaches one pixel past the edge, radius 3 three pixels.
        assertNotEquals(source[5], radius1[5]);
        // Radius 1 changes pixel 5 beside the edge but not pixel 4. Radius 3 changes pixel 3 but
        // not pixel 2.
        assertEquals(source[4], radius1[4]);
        assertNotEquals(source[3], radius3[3]);
        assertEquals(source[2], radius3[2]);

        Bitmap flat = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.rgb(10, 120, 200));
        BitmapFilterRunner runner = new BitmapFilterRunner(flat);
        Bitmap blurredFlat = runner.applyFilter(4);
        // getResult returns the bitmap that the last applyFilter call produced.
        assertSame(blurredFlat, runner.getResult());
        // Blurring a single flat colour must leave every pixel unchanged.
        assertArrayEquals(pixels(flat), pixels(blurredFlat));
    }
}
