/*
 * Runs the live wallpaper engine without a device and checks the frames it draws. Settings are
 * made through the app's screens or written straight to preferences, then startEngine creates
 * MyWallpaper's engine and swaps its private surface holder for a BitmapSurface, so every frame
 * lands in a bitmap the test can read. drawNow fires the surface change that draws a frame and
 * returns the time drawn, which the hand checks turn into angles; setVisible drives the
 * once-a-second redraw. Pixel helpers compare frames with the app's drawables within a colour
 * tolerance.
 */
package com.telvotor.CityNightClockWallpaper.activity;

import static com.telvotor.CityNightClockWallpaper.AppTestHelper.openFromHub;
import static com.telvotor.CityNightClockWallpaper.AppTestHelper.openHub;
import static com.telvotor.CityNightClockWallpaper.AppTestHelper.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.android.internal.view.BaseSurfaceHolder;
import com.telvotor.CityNightClockWallpaper.MyWallpaper;
import com.telvotor.CityNightClockWallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import unnamed.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWallpaperTest {

    /** Stands in for the system's surface, which Robolectric lacks: a canvas on a bitmap. */
    static class BitmapSurface extends BaseSurfaceHolder {
        /**
         * Every canvas handed out draws onto this one bitmap, so it always holds the latest frame.
         */
        final Bitmap screen;
        /**
         * Counts posted frames, which tells the tests whether the engine drew.
         */
        int frames;

        BitmapSurface(int width, int height) {
            screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockCanvas() {
            // A new canvas on the same bitmap each time; nothing is cleared between frames.
            return new Canvas(screen);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frames++;
        }

        @Override
        public void onUpdateSurface() {
        }

        @Override
        public void onRelayoutContainer() {
        }

        @Override
        public boolean onAllowLockCanvas() {
            return true;
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }
    }

    /**
     * Test application context, used for preferences and resources outside any activity.
     */
    final Context app = RuntimeEnvironment.getApplication();
    WallpaperService.Engine engine;
    BitmapSurface surface;

    /** Creates the service and its engine as the system does, on a surface of the screen's size. */
    void startEngine() throws Exception {
        // Robolectric creates the service, then the test asks it for an engine as the system
        // would.
        MyWallpaper service = Robolectric.buildService(MyWallpaper.class).create().get();
        engine = service.onCreateEngine();
        // Sized from MainActivity's static screen size, which MainActivity sets when it runs, so
        // each test opens the app's screens before this.
        surface = new BitmapSurface(MainActivity.screenWidth, MainActivity.screenHeight);
        // Engine.getSurfaceHolder returns this private field, so writing the bitmap surface into
        // it makes the engine draw on that surface.
        Field holder = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
        holder.setAccessible(true);
        holder.set(engine, surface);
        // Called only after the holder is in place, as the system does.
        engine.onSurfaceCreated(surface);
    }

    /** The system's surface change, redone until no second passed while drawing; returns the time drawn. */
    Calendar drawNow() {
        while (true) {
            Calendar before = Calendar.getInstance();
            // The surface change is what makes the engine draw a frame.
            engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, MainActivity.screenWidth, MainActivity.screenHeight);
            Calendar after = Calendar.getInstance();
            // If a second ticked during drawing the hands may show either second, so the draw is
            // repeated; e.g. before at :41 and after at :42 loops again.
            if (before.get(Calendar.SECOND) == after.get(Calendar.SECOND)) {
                return after;
            }
        }
    }

    /** The system reports the engine's visibility before it calls back. */
    void setVisible(boolean visible) throws Exception {
        // Engine.isVisible returns this field, so it must be set for the engine to see itself as
        // visible or hidden.
        Field reported = WallpaperService.Engine.class.getDeclaredField("mReportedVisible");
        reported.setAccessible(true);
        reported.set(engine, visible);
        engine.onVisibilityChanged(visible);
    }

    /**
     * Pixel of the named drawable at its decoded resource size; the name resolves through
     * getIdentifier.
     */
    int color(String drawable, int x, int y) {
        return BitmapFactory.decodeResource(app.getResources(),
                app.getResources().getIdentifier(drawable, "drawable", app.getPackageName())).getPixel(x, y);
    }

    static void assertNear(int expected, int actual) {
        // Alpha is ignored; e.g. channels off by 20, 30 and 30 sum to 80 and pass, while 30 each
        // sums to 90 and fails.
        int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual), distance < 90);
    }

    /** The pixel at the distance from the centre, along the angle clockwise from twelve. */
    int along(int centreX, int centreY, float degrees, float distance) {
        double radians = Math.toRadians(degrees);
        // Twelve o'clock is straight up since y grows downward: 90 degrees at distance 70 gives
        // (centreX + 70, centreY), 180 degrees gives (centreX, centreY + 70).
        return surface.screen.getPixel((int) Math.round(centreX + distance * Math.sin(radians)),
                (int) Math.round(centreY - distance * Math.cos(radians)));
    }

    static boolean apart(float first, float second) {
        float difference = Math.abs(first - second) % 360;
        // Angles are apart when more than 12 degrees separate them around the circle; e.g. 355 and
        // 5 differ by 10, not 350, so they are not apart.
        return Math.min(difference, 360 - difference) > 12;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void drawsTheChosenPictureAndTicksAtTheStoredPlaceAndSizeWithHandsAtTheCurrentTime() throws Exception {
        // Back on Set Picture saves the picture the clock face shows.
        SetPictureTest.openSetPicture().onBackPressed();
        ChooseClockTicks ticks = openFromHub(R.id.btnSetClockBack, ChooseClockTicks.class);
        // Position 3 stores ticks set "4", so the face uses ticks_c4.
        tap(ticks.ticksRecycler, 3);
        ClockPosition position = openFromHub(R.id.btnSetClockPosition, ClockPosition.class);
        position.clockPreview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The drag moves the clock 20 left and 20 down from where it opened.
        position.clockPreview.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 80, 120, 0));
        position.findViewById(R.id.clocksize).performClick();
        // Progress alone stores the size of 250; OK is never pressed.
        position.clockSizeSeekBar.setProgress(250);
        position.doneView.performClick();
        // Done stores the position only after two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int x = app.getSharedPreferences("MY_PREF", 0).getInt("X", -1);
        int y = app.getSharedPreferences("MY_PREF", 0).getInt("Y", -1);

        startEngine();
        Calendar now = drawNow();
        Bitmap screen = surface.screen;
        // The background fills the screen; the face is 250 pixels, the clock size, at X and Y.
        assertEquals(color("watch_bg_2", 0, 0), screen.getPixel(MainActivity.screenWidth - 2, MainActivity.screenHeight - 2));
        // The 200-pixel ticks drawn at 250 scale by 1.25, so their (100, 4) lands at (125, 5) from
        // the clock's corner.
        assertNear(color("ticks_c4", 100, 4), screen.getPixel(x + 125, y + 5));

        // Hour hand angle, e.g. 3:30 gives 90 + 15 = 105 degrees; minutes and seconds turn 6
        // degrees each.
        float hour = now.get(Calendar.HOUR) * 30 + now.get(Calendar.MINUTE) * 0.5f;
        float minute = now.get(Calendar.MINUTE) * 6;
        float second = now.get(Calendar.SECOND) * 6;
        // The face centre is half the 250-pixel size in from X and Y.
        int centreX = x + 125, centreY = y + 125;
        // The picture, scaled from 200 to 250, shows where no hand covers it.
        for (float degrees : new float[]{270, 306, 249}) {
            // Only the first angle clear of every hand is checked; if none is clear, the picture
            // goes unchecked.
            if (apart(degrees, hour) && apart(degrees, minute) && apart(degrees, second)) {
                assertNear(color("first_image", 40, 80), along(centreX, centreY, degrees, 70));
                break;
            }
        }
        // The second hand is checked with no apart test.
        assertNear(color("sec_1", 100, 40), along(centreX, centreY, second, 100));
        // The minute hand is checked only when the second hand is not within 12 degrees of it, and
        // the hour hand only when neither other hand is.
        if (apart(minute, second)) {
            assertNear(color("min_1", 100, 40), along(centreX, centreY, minute, 72));
        }
        if (apart(hour, minute) && apart(hour, second)) {
            assertNear(color("hour_1", 100, 70), along(centreX, centreY, hour, 35));
        }
    }

    @Test
    public void redrawsOnceASecondWhileVisibleAndStopsWhenHidden() throws Exception {
        SetPictureTest.openSetPicture().onBackPressed();
        startEngine();
        drawNow();
        setVisible(true);
        // Runs the frame drawn on becoming visible, so first counts it.
        shadowOf(Looper.getMainLooper()).idle();
        int first = surface.frames;
        // The next frame waits for the next whole second.
        long wait = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue(wait > 0 && wait <= 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A full second of looper time brings at least one more frame.
        assertTrue(surface.frames > first);
        setVisible(false);
        int last = surface.frames;
        // Once hidden, three seconds pass without a single new frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(last, surface.frames);
    }

    @Test
    public void blursTheBackgroundByBlurProgress() throws Exception {
        SetPictureTest.openSetPicture().onBackPressed();
        // A full-screen black bitmap with one white pixel at (10, 10), shown through BG "11".
        Bitmap sharp = Bitmap.createBitmap(MainActivity.screenWidth, MainActivity.screenHeight, Bitmap.Config.ARGB_8888);
        sharp.eraseColor(Color.BLACK);
        sharp.setPixel(10, 10, Color.WHITE);
        BitmapHolder.bitmap = sharp;
        app.getSharedPreferences("previewBG", 0).edit().putString("BG", "11").commit();
        // Progress 30 gives a three-pixel blur; the static is reset in finally once the frame is
        // drawn, so other tests stay unblurred.
        ChooseBackground.blurProgress = 30;
        try {
            startEngine();
            drawNow();
        } finally {
            ChooseBackground.blurProgress = 0;
        }
        assertNotEquals(Color.BLACK, surface.screen.getPixel(13, 10));
        // (13, 10) is three pixels from the white one and picks up its light, while (14, 10) at
        // four does not.
        assertEquals(Color.BLACK, surface.screen.getPixel(14, 10));
    }

    @Test
    public void drawsWithoutASavedPictureAndANewEngineStillDrawsTheSharedCustomBackground() throws Exception {
        // Only the hub opens, so no picture has been saved.
        openHub();
        Bitmap custom = Bitmap.createBitmap(MainActivity.screenWidth, MainActivity.screenHeight, Bitmap.Config.ARGB_8888);
        custom.eraseColor(Color.BLUE);
        BitmapHolder.bitmap = custom;
        app.getSharedPreferences("previewBG", 0).edit().putString("BG", "11").commit();
        startEngine();
        drawNow();
        assertEquals(Color.BLUE, surface.screen.getPixel(2, 2));
        // With no size or position stored the clock is 200 pixels and centred, so ticks_c1's (100,
        // 4) lands 96 above the screen centre.
        assertNear(color("ticks_c1", 100, 4), surface.screen.getPixel(MainActivity.screenWidth / 2, MainActivity.screenHeight / 2 - 96));

        // BitmapHolder.bitmap is static, so the custom background outlives the destroyed engine
        // and a new engine draws it too.
        engine.onDestroy();
        startEngine();
        drawNow();
        assertEquals(Color.BLUE, surface.screen.getPixel(2, 2));
    }

    @Test
    public void typeOneDrawsThePredefinedClockCentred() throws Exception {
        openHub();
        // Type "1" with pClock "3" makes the engine draw predefined clock 3, which the checks
        // below match against bg3 and ticks_c3.
        app.getSharedPreferences("activity", 0).edit().putString("type", "1").commit();
        app.getSharedPreferences("predefinedClock", 0).edit().putString("pClock", "3").commit();
        startEngine();
        drawNow();
        // The predefined face is 200 pixels and centred, so its corner is 100 left of and above
        // the screen centre.
        int left = MainActivity.screenWidth / 2 - 100, top = MainActivity.screenHeight / 2 - 100;
        assertEquals(color("bg3", 0, 0), surface.screen.getPixel(2, 2));
        assertNear(color("ticks_c3", 100, 4), surface.screen.getPixel(left + 100, top + 4));
        // The same ticks pixel shows at the top and at the left of the face, 4 pixels in from each
        // edge.
        assertNear(color("ticks_c3", 100, 4), surface.screen.getPixel(left + 4, top + 100));
    }
}
