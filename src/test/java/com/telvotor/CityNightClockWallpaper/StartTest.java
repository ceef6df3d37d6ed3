/*
 * Checks the app's first launch: MainActivity records the screen size in its static fields and in
 * the MY_PREF preferences, then starts CustomiseWallpaper, which the test also builds from that
 * same intent to show the hub opens.
 */
package com.telvotor.CityNightClockWallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.telvotor.CityNightClockWallpaper.activity.CustomiseWallpaper;
import com.telvotor.CityNightClockWallpaper.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startStoresScreenSizeAndOpensHub() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records the started intent instead of launching it, so the test reads it
        // back here.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CustomiseWallpaper.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = main.getSharedPreferences("MY_PREF", 0);
        assertTrue(MainActivity.screenHeight > 0 && MainActivity.screenWidth > 0);
        assertEquals(MainActivity.screenWidth, prefs.getInt("SCREEN_WIDTH", 0));
        assertEquals(MainActivity.screenHeight, prefs.getInt("SCREEN_HEIGHT", 0));
        // Built from the recorded intent, so any failure while the hub creates itself fails this
        // test.
        Robolectric.buildActivity(CustomiseWallpaper.class, next).setup();
    }
}
