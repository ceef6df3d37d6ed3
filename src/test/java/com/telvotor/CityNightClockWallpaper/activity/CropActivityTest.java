/*
 * Checks the crop screen as reached from the background list: cropPickedPhoto picks a 40 by 20
 * photo through position 0, opens the crop screen and taps the given view ids in order. The tests
 * cover the image scaled to the screen width, each ratio option's highlight and frame, rotation,
 * and that Done leaves the crop in the static CropActivity.croppedImage with RESULT_OK while
 * cancel leaves it null with RESULT_CANCELED.
 */
package com.telvotor.CityNightClockWallpaper.activity;

import static com.telvotor.CityNightClockWallpaper.AppTestHelper.answerPick;
import static com.telvotor.CityNightClockWallpaper.AppTestHelper.openCrop;
import static com.telvotor.CityNightClockWallpaper.AppTestHelper.openFromHub;
import static com.telvotor.CityNightClockWallpaper.AppTestHelper.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.telvotor.CityNightClockWallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    /** A 40 by 20 photo, red on its left half and blue on its right, as the background list picks it. */
    static CropActivity cropPickedPhoto(int... taps) {
        ChooseBackground screen = openFromHub(R.id.btnSetBackground, ChooseBackground.class);
        tap(screen.backgroundList, 0);
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Columns 20 to 39 turn blue, so the left half stays red.
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        answerPick(screen, photo);
        // The given ids are tapped in order once the crop screen is open, e.g. a ratio and then
        // Done.
        return openCrop(screen, taps);
    }

    @Test
    public void pickedImageOpensScaledToTheScreenWidth() {
        CropActivity crop = cropPickedPhoto();
        int width = crop.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, crop.cropView.getImageBitmap().getWidth());
        // The 2:1 photo keeps its shape, so a width of 480 gives a height of 240.
        assertEquals(width / 2, crop.cropView.getImageBitmap().getHeight());
    }

    @Test
    public void eachRatioOptionHighlightsAloneAndSetsItsFrame() {
        CropActivity crop = cropPickedPhoto();
        int[] options = {R.id.lll_free, R.id.lll_Original, R.id.lll_1_1, R.id.lll_3_4, R.id.lll_4_3,
                R.id.lll_4_6, R.id.lll_6_4, R.id.lll_9_16, R.id.lll_16_9};
        int[] labels = {R.id.tv_free, R.id.tv_Original, R.id.tv_1_1, R.id.tv_3_4, R.id.tv_4_3,
                R.id.tv_4_6, R.id.tv_6_4, R.id.tv_9_16, R.id.tv_16_9};
        // Free and Original both give 2 because the photo is twice as wide as high.
        float[] ratios = {2, 2, 1, 3 / 4f, 4 / 3f, 4 / 6f, 6 / 4f, 9 / 16f, 16 / 9f};
        int primary = crop.getResources().getColor(R.color.colorPrimary);
        for (int i = 0; i < options.length; i++) {
            crop.findViewById(options[i]).performClick();
            for (int j = 0; j < labels.length; j++) {
                // Only the chosen option's label takes colorPrimary; every other label is white.
                int expected = i == j ? primary : Color.WHITE;
                assertEquals(expected, ((TextView) crop.findViewById(labels[j])).getCurrentTextColor());
            }
            Bitmap frame = crop.cropView.getCroppedBitmap();
            // The frame is in whole pixels, so the ratio is checked within 0.02.
            assertEquals(ratios[i], frame.getWidth() / (float) frame.getHeight(), 0.02f);
        }
    }

    @Test
    public void rotateLeftAndRightTurnTheImage() {
        CropActivity crop = cropPickedPhoto(R.id.buttonRotateRight);
        Bitmap right = crop.cropView.getImageBitmap();
        // A quarter turn makes the 2:1 image taller than wide.
        assertTrue(right.getHeight() > right.getWidth());
        // Turned clockwise, the red left half comes to the top.
        assertEquals(Color.RED, right.getPixel(5, 5));
        assertEquals(Color.BLUE, right.getPixel(5, right.getHeight() - 5));
        crop.findViewById(R.id.buttonRotateLeft).performClick();
        // Two left turns after one right leave one left turn, bringing the blue right half to the
        // top.
        crop.findViewById(R.id.buttonRotateLeft).performClick();
        Bitmap left = crop.cropView.getImageBitmap();
        assertEquals(Color.BLUE, left.getPixel(5, 5));
    }

    @Test
    public void doneReturnsTheCropOfTheFramesRatio() {
        CropActivity crop = cropPickedPhoto(R.id.lll_9_16, R.id.buttonDone);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The returned crop has the 9:16 ratio chosen before Done.
        assertEquals(9 / 16f, CropActivity.croppedImage.getWidth() / (float) CropActivity.croppedImage.getHeight(), 0.02f);
    }

    @Test
    public void cancelReturnsWithoutACrop() {
        // Cleared first, since the static field may still hold a crop from an earlier test.
        CropActivity.croppedImage = null;
        CropActivity crop = cropPickedPhoto(R.id.buttonCancel);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        // Cancel leaves the field null.
        assertSame(null, CropActivity.croppedImage);
    }
}
