/*
 * Drives the background screen opened from the hub and checks what it shows and stores. A tap on
 * list position 3 stores "4" under BG in the previewBG preferences and shows that background,
 * while position 0 instead picks a photo that goes through the crop screen and ends up in
 * BitmapHolder.bitmap. The blur seek bar, and Done with its loading dialog and back, are checked
 * in their own tests. ChooseBackground.blurProgress and BitmapHolder.bitmap are static, so tests
 * set what they need before opening the screen.
 */
package com.telvotor.CityNightClockWallpaper.activity;

import static com.telvotor.CityNightClockWallpaper.AppTestHelper.answerPick;
import static com.telvotor.CityNightClockWallpaper.AppTestHelper.openCrop;
import static com.telvotor.CityNightClockWallpaper.AppTestHelper.openFromHub;
import static com.telvotor.CityNightClockWallpaper.AppTestHelper.tap;
import static com.telvotor.CityNightClockWallpaper.AppTestHelper.waitUntil;
import static com.telvotor.CityNightClockWallpaper.activity.SetPictureTest.color;
import static com.telvotor.CityNightClockWallpaper.activity.SetPictureTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.telvotor.CityNightClockWallpaper.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import unnamed.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseBackgroundTest {

    @After
    public void clearBlur() {
        // blurProgress is static, so without this reset a value set by one test would blur the
        // backgrounds of later ones.
        ChooseBackground.blurProgress = 0;
    }

    static String background(ChooseBackground screen) {
        // Returns null when no background has been stored yet.
        return screen.getSharedPreferences("previewBG", 0).getString("BG", null);
    }

    static View item(ChooseBackground screen, int position, int id) {
        // findViewByPosition finds only items the list has laid out, so callers use positions that
        // fit on screen; any other position gives null and this call then throws.
        return screen.backgroundList.getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    @Test
    public void listShowsTheBackgroundsAndATapSelectsTheTappedOne() throws Exception {
        final ChooseBackground screen = openFromHub(R.id.btnSetBackground, ChooseBackground.class);
        assertEquals(10, screen.backgroundAdapter.getItemCount());
        final ImageView thumbnail = (ImageView) item(screen, 3, R.id.imgListItemPredefined);
        // The thumbnail's drawable may arrive after the item is bound, so the test waits for it
        // before reading a pixel.
        waitUntil(() -> thumbnail.getDrawable() != null);
        assertEquals(color(screen, R.drawable.watch_bg_4, 0, 0), shown(thumbnail).getPixel(1, 1));

        tap(screen.backgroundList, 3);
        // Position 3 stores "4": the stored value counts from one.
        assertEquals("4", background(screen));
        assertEquals(color(screen, R.drawable.watch_bg_4, 0, 0), shown(screen.backgroundImage).getPixel(1, 1));
        // Runs queued main-thread work so the list has redrawn its selector marks before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, item(screen, 3, R.id.imgListItemPredefinedSelector).getVisibility());
        assertEquals(View.GONE, item(screen, 0, R.id.imgListItemPredefinedSelector).getVisibility());
        Bitmap clock = shown(screen.previewImage);
        // With no ticks stored, the clock preview shows the same pixel as ticks_c1 at that point.
        assertEquals(color(screen, R.drawable.ticks_c1, 100, 5), clock.getPixel(100, 5));
    }

    @Test
    public void firstItemPicksAPhotoThatIsCroppedStoredAndSelected() {
        ChooseBackground screen = openFromHub(R.id.btnSetBackground, ChooseBackground.class);
        // Position 0 starts a photo pick rather than selecting a background; answerPick hands the
        // test's photo back and openCrop then taps the 9:16 ratio and Done.
        tap(screen.backgroundList, 0);
        Bitmap photo = Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.YELLOW);
        answerPick(screen, photo);
        openCrop(screen, R.id.lll_9_16, R.id.buttonDone);

        // The crop result itself, not a copy, becomes the shared background bitmap that the screen
        // shows.
        assertSame(CropActivity.croppedImage, BitmapHolder.bitmap);
        assertSame(BitmapHolder.bitmap, shown(screen.backgroundImage));
        // A cropped photo stores "11", the same value the blur tests store to show
        // BitmapHolder.bitmap.
        assertEquals("11", background(screen));
        // The crop is also kept as Base64 text under image_data in the default preferences;
        // decoding it gives back a bitmap of the same width.
        byte[] stored = Base64.decode(PreferenceManager.getDefaultSharedPreferences(screen).getString("image_data", ""), 0);
        Bitmap restored = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(BitmapHolder.bitmap.getWidth(), restored.getWidth());
    }

    @Test
    public void blurSeekBarBlursTheShownBackgroundByATenthOfItsProgressAndKeepsIt() {
        Bitmap sharp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        sharp.eraseColor(Color.BLACK);
        sharp.setPixel(20, 20, Color.WHITE);
        BitmapHolder.bitmap = sharp;
        // Storing "11" before opening makes the screen show BitmapHolder.bitmap, here a black
        // square with one white pixel at (20, 20).
        RuntimeEnvironment.getApplication().getSharedPreferences("previewBG", 0).edit().putString("BG", "11").commit();
        ChooseBackground screen = openFromHub(R.id.btnSetBackground, ChooseBackground.class);
        // setProgress runs the seek bar's listener synchronously, so the stored progress and the
        // blurred image are ready on the next line.
        screen.blurSeekBar.setProgress(30);
        assertEquals(30, ChooseBackground.blurProgress);
        Bitmap blurred = shown(screen.backgroundImage);
        // Radius 3 reaches three pixels from the bright one, not four.
        assertNotEquals(Color.BLACK, blurred.getPixel(23, 20));
        assertEquals(Color.BLACK, blurred.getPixel(24, 20));
        screen.blurSeekBar.setProgress(9);
        // A tenth of 9 is below one pixel, so no blur applies and the very same bitmap object is
        // shown again.
        assertSame(sharp, shown(screen.backgroundImage));
    }

    @Test
    public void doneAfterTheLoadingDialogAndBackCloseTheScreen() {
        ChooseBackground done = openFromHub(R.id.btnSetBackground, ChooseBackground.class);
        done.findViewById(R.id.iv_done).performClick();
        // Done shows the loading dialog first and finishes only after two seconds of main-looper
        // time, while back finishes at once.
        assertTrue(!done.isFinishing() && done.adDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(done.isFinishing());
        ChooseBackground back = openFromHub(R.id.btnSetBackground, ChooseBackground.class);
        back.findViewById(R.id.iv_back).performClick();
        assertTrue(back.isFinishing());
    }
}
