package com.telvotor.CityNightClockWallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telvotor.CityNightClockWallpaper.activity.CustomiseWallpaper;
import com.telvotor.CityNightClockWallpaper.activity.MainActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Starts screens the way the app joins them: from MainActivity, through the intents they send. */
public class AppTestHelper {

    public static CustomiseWallpaper openHub() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return startNext(main, CustomiseWallpaper.class);
    }

    /** Builds the activity that from started last, after checking that it is of the given class. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Opens a screen from the hub by its button, waiting out the loading dialog where it shows. */
    public static <T extends Activity> T openFromHub(int buttonId, Class<T> type) {
        CustomiseWallpaper hub = openHub();
        hub.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        return startNext(hub, type);
    }

    /** Runs the main looper until the condition holds, for background tasks that post back. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
