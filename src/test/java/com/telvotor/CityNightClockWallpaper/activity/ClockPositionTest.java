/*
 * Checks the screen that places and sizes the clock over the chosen background. Drags move the
 * clock preview by the touch's offset, reset centres it horizontally, the size dialog's seek bar
 * resizes it and stores the size at once, and Done writes its X and Y to MY_PREF after a
 * two-second loading dialog. Back closes only while the clock stands where it opened. Every test
 * opens the screen through openClockPosition, so Set Picture has saved a picture first.
 */
package com.telvotor.CityNightClockWallpaper.activity;

import static com.telvotor.CityNightClockWallpaper.AppTestHelper.openFromHub;
import static com.telvotor.CityNightClockWallpaper.activity.SetPictureTest.color;
import static com.telvotor.CityNightClockWallpaper.activity.SetPictureTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.telvotor.CityNightClockWallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import unnamed.ClockPreferences;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockPositionTest {

    /** The screen needs a saved picture: Set Picture saves one on back. */
    static ClockPosition openClockPosition() throws Exception {
        SetPictureTest.openSetPicture().onBackPressed();
        return openFromHub(R.id.btnSetClockPosition, ClockPosition.class);
    }

    static void drag(ClockPosition screen, float fromX, float fromY, float toX, float toY) {
        // Both events share down time 0; the move's offset from the down point, not its absolute
        // position, is what shifts the clock.
        screen.clockPreview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        screen.clockPreview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
    }

    static int centreX(ClockPosition screen) {
        // The left edge a centred clock has: half the screen width less half the preview width,
        // e.g. 1080 and 200 give 440.
        return screen.screenMetrics.widthPixels / 2 - screen.clockPreview.getWidth() / 2;
    }

    @Test
    public void clockShowsCentredOverTheChosenBackgroundOrAtTheStoredPosition() throws Exception {
        ClockPosition screen = openClockPosition();
        assertEquals(color(screen, R.drawable.watch_bg_2, 0, 0),
                ((BitmapDrawable) screen.root.getBackground()).getBitmap().getPixel(5, 5));
        assertEquals(color(screen, R.drawable.ticks_c1, 100, 5), shown(screen.clockPreview).getPixel(100, 5));
        // The picture Set Picture saved, under the ticks.
        assertEquals(color(screen, R.drawable.first_image, 40, 100), shown(screen.clockPreview).getPixel(40, 100));
        // With no X or Y stored, the clock opens horizontally centred.
        assertEquals(centreX(screen), (int) screen.clockPreview.getX());

        // Stored X 30 and Y 70 place the next screen's clock exactly there.
        screen.getSharedPreferences("MY_PREF", 0).edit().putInt("X", 30).putInt("Y", 70).commit();
        ClockPosition stored = openFromHub(R.id.btnSetClockPosition, ClockPosition.class);
        assertEquals(30, (int) stored.clockPreview.getX());
        assertEquals(70, (int) stored.clockPreview.getY());
    }

    @Test
    public void dragMovesTheClockOnlyWithinTheScreenAndResetCentresIt() throws Exception {
        ClockPosition screen = openClockPosition();
        float x = screen.clockPreview.getX(), y = screen.clockPreview.getY();
        // Down at (100, 200), move to (130, 180): the clock moves 30 right and 20 up.
        drag(screen, 100, 200, 130, 180);
        assertEquals(x + 30, screen.clockPreview.getX(), 0.5f);
        assertEquals(y - 20, screen.clockPreview.getY(), 0.5f);
        // Past the left edge the clock stays where it is, while it still follows downwards.
        drag(screen, 100, 200, -100, 210);
        assertEquals(x + 30, screen.clockPreview.getX(), 0.5f);
        // From y - 20, the second drag's 10-pixel descent leaves y - 10.
        assertEquals(y - 10, screen.clockPreview.getY(), 0.5f);

        screen.resetButton.performClick();
        // Reset brings the clock back to the centred left edge.
        assertEquals(centreX(screen), (int) screen.clockPreview.getX());
    }

    @Test
    public void clockSizeDialogResizesTheClockAndStoresTheSize() throws Exception {
        ClockPosition screen = openClockPosition();
        screen.findViewById(R.id.clocksize).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The size seek bar runs from 0 to 600 pixels.
        assertEquals(600, screen.clockSizeSeekBar.getMax());
        screen.clockSizeSeekBar.setProgress(250);
        // Each progress change stores the size at once, under speed in mypref, before OK is
        // pressed.
        assertEquals(250, screen.getSharedPreferences("mypref", 0).getInt("speed", 0));
        assertEquals(250, ClockPreferences.getClockSize(screen));
        // The preview's layout width follows the size, here 250 pixels.
        assertEquals(250, ((RelativeLayout.LayoutParams) screen.clockPreview.getLayoutParams()).width);
        dialog.findViewById(R.id.okbtn).performClick();
        // OK and cancel both dismiss the dialog.
        assertFalse(dialog.isShowing());

        screen.findViewById(R.id.clocksize).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.canclebtn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void doneStoresThePositionAfterTheLoadingDialog() throws Exception {
        ClockPosition screen = openClockPosition();
        drag(screen, 100, 200, 110, 190);
        screen.doneView.performClick();
        // Done shows the loading dialog and stores nothing until two seconds of looper time have
        // run.
        assertTrue(screen.loadingDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
        // The stored values are the preview's position cut to whole pixels.
        assertEquals((int) screen.clockPreview.getX(), screen.getSharedPreferences("MY_PREF", 0).getInt("X", -1));
        assertEquals((int) screen.clockPreview.getY(), screen.getSharedPreferences("MY_PREF", 0).getInt("Y", -1));
    }

    @Test
    public void backClosesOnlyWhileTheClockStandsWhereItWasStored() throws Exception {
        ClockPosition screen = openClockPosition();
        drag(screen, 100, 200, 110, 190);
        screen.onBackPressed();
        // A moved clock keeps the screen open on back.
        assertFalse(screen.isFinishing());
        screen.resetButton.performClick();
        // After reset the clock is back where it opened, so back closes.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // A clock size resizes the clock but leaves it where it opened, so back still closes.
        ClockPosition sized = openFromHub(R.id.btnSetClockPosition, ClockPosition.class);
        sized.findViewById(R.id.clocksize).performClick();
        sized.clockSizeSeekBar.setProgress(250);
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sized.onBackPressed();
        assertTrue(sized.isFinishing());
    }
}
