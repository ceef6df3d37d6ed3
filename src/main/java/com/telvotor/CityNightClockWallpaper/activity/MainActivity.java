package com.telvotor.CityNightClockWallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Launcher. Records the screen size, which MyWallpaper and SetPicture read, and opens the
 * customise hub.
 */
public class MainActivity extends Activity {
    /** Screen height in pixels. */
    public static int screenHeight;
    /** Screen width in pixels. */
    public static int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        getSharedPreferences("MY_PREF", MODE_PRIVATE).edit()
                .putInt("SCREEN_WIDTH", screenWidth)
                .putInt("SCREEN_HEIGHT", screenHeight)
                .apply();
        startActivity(new Intent(this, CustomiseWallpaper.class));
        finish();
    }
}
