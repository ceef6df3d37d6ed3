/*
 * Checks the ticks and hands screens, which share one list behaviour: checkSetScreen drives either
 * screen after storeSet has saved "3", so position 2 is marked on opening and a tap on position 3
 * stores "4", moves the mark and redraws the preview. Each screen also shows watch_bg_2 behind its
 * clock when no background is stored, falls back to a bundled picture when the saved picture path
 * no longer reads, and shows the background blurred while ChooseBackground.blurProgress is set.
 * Preferences are committed before a screen opens, so it reads them on creation.
 */
package com.telvotor.CityNightClockWallpaper.activity;

import static com.telvotor.CityNightClockWallpaper.AppTestHelper.openFromHub;
import static com.telvotor.CityNightClockWallpaper.AppTestHelper.tap;
import static com.telvotor.CityNightClockWallpaper.activity.SetPictureTest.color;
import static com.telvotor.CityNightClockWallpaper.activity.SetPictureTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.telvotor.CityNightClockWallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import unnamed.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseTicksAndHandsTest {

    /** Checks a set screen's list, tap, preview, Done and back; the stored set is 3 on opening. */
    static void checkSetScreen(Activity screen, RecyclerView list, ImageView preview, String prefs, String key,
                               String drawable, int x, int y) {
        assertEquals(10, list.getAdapter().getItemCount());
        // Stored "3" marks position 2, so stored values count from one.
        assertEquals(View.VISIBLE, selector(list, 2));
        assertEquals(View.GONE, selector(list, 0));

        tap(list, 3);
        // "4" lands under the caller's preferences file and key, for example previewTicks and
        // ticks.
        assertEquals("4", screen.getSharedPreferences(prefs, 0).getString(key, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, selector(list, 3));
        assertEquals(View.GONE, selector(list, 2));
        // getIdentifier turns the drawable name into its id at run time, giving 0 when no such
        // drawable exists.
        int part = screen.getResources().getIdentifier(drawable, "drawable", screen.getPackageName());
        // The preview shows the tapped set's part, so its pixel at (x, y) equals the same pixel of
        // that drawable.
        assertEquals(color(screen, part, x, y), shown(preview).getPixel(x, y));

        screen.findViewById(R.id.iv_done).performClick();
        // Done first shows a wait; the screen finishes only once the main looper has run two
        // seconds.
        assertTrue(!screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
    }

    static int selector(RecyclerView list, int position) {
        // Visibility of the selector inside the item at that position; throws if the item is not
        // laid out.
        return list.getLayoutManager().findViewByPosition(position).findViewById(R.id.imgListItemPredefinedSelector).getVisibility();
    }

    static void storeSet(String prefs, String key) {
        // commit writes synchronously, so the value is in place before the screen reads it on
        // creation.
        RuntimeEnvironment.getApplication().getSharedPreferences(prefs, 0).edit().putString(key, "3").commit();
    }

    @Test
    public void ticksScreenListsMarksStoresAndPreviewsTheTappedSet() {
        storeSet("previewTicks", "ticks");
        ChooseClockTicks screen = openFromHub(R.id.btnSetClockBack, ChooseClockTicks.class);
        assertEquals(color(screen, R.drawable.watch_bg_2, 0, 0), shown(screen.clockImage).getPixel(0, 0));
        checkSetScreen(screen, screen.ticksRecycler, screen.previewImage, "previewTicks", "ticks", "ticks_c4", 100, 5);
    }

    @Test
    public void handsScreenListsMarksStoresAndPreviewsTheTappedSet() {
        storeSet("previewHands", "hands");
        ChooseHands screen = openFromHub(R.id.btnSetClockHands, ChooseHands.class);
        assertEquals(color(screen, R.drawable.watch_bg_2, 0, 0), shown(screen.handsImage).getPixel(0, 0));
        checkSetScreen(screen, screen.handsRecycler, screen.previewImage, "previewHands", "hands", "hands_4_custom", 100, 50);
    }

    @Test
    public void aSavedPictureThatNoLongerReadsShowsTheBundledOneInEachPreview() {
        // A path with no file behind it stands for a saved picture that can no longer be read.
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREF", 0).edit()
                .putString("myImage", "/nowhere/test.png").commit();
        ChooseHands hands = openFromHub(R.id.btnSetClockHands, ChooseHands.class);
        ChooseClockTicks ticks = openFromHub(R.id.btnSetClockBack, ChooseClockTicks.class);
        ChooseBackground background = openFromHub(R.id.btnSetBackground, ChooseBackground.class);
        // The screen stays open rather than closing on the unreadable picture.
        assertFalse(ticks.isFinishing());
        for (ImageView preview : new ImageView[]{hands.previewImage, ticks.previewImage, background.previewImage}) {
            // Each preview falls back to first_image at this point under its clock face.
            assertEquals(color(hands, R.drawable.first_image, 40, 100), shown(preview).getPixel(40, 100));
        }
    }

    @Test
    public void backgroundsShowBlurredWhileBlurProgressIsSetAndBackCloses() {
        // A transparent 20 by 20 bitmap with one white pixel at (10, 10), shown through BG "11".
        Bitmap sharp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        sharp.setPixel(10, 10, Color.WHITE);
        BitmapHolder.bitmap = sharp;
        RuntimeEnvironment.getApplication().getSharedPreferences("previewBG", 0).edit().putString("BG", "11").commit();
        // Progress 20 is a two-pixel blur: (11, 10), one away, turns non-transparent while (13,
        // 10), three away, stays 0.
        ChooseBackground.blurProgress = 20;
        try {
            ChooseClockTicks ticks = openFromHub(R.id.btnSetClockBack, ChooseClockTicks.class);
            ChooseHands hands = openFromHub(R.id.btnSetClockHands, ChooseHands.class);
            for (ImageView background : new ImageView[]{ticks.clockImage, hands.handsImage}) {
                assertNotEquals(0, shown(background).getPixel(11, 10));
                assertEquals(0, shown(background).getPixel(13, 10));
            }
            ticks.findViewById(R.id.iv_back).performClick();
            hands.findViewById(R.id.iv_back).performClick();
            assertTrue(ticks.isFinishing() && hands.isFinishing());
        } finally {
            // Reset in finally because the field is static and a failed assertion would otherwise
            // leave later tests blurred.
            ChooseBackground.blurProgress = 0;
        }
    }
}
