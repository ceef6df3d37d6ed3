package com.telvotor.CityNightClockWallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.telvotor.CityNightClockWallpaper.activity.CropActivity;
import com.telvotor.CityNightClockWallpaper.activity.CustomiseWallpaper;
import com.telvotor.CityNightClockWallpaper.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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

    public static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Answers the gallery request (code 2) that the screen started with the photo. */
    public static void answerPick(Activity screen, Bitmap photo) {
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(2, pick.requestCode);
        Uri uri = Uri.parse("content://media/photo/" + photo.hashCode());
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(photo)));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Opens the crop screen that the screen started (code 9) and taps the given controls in it. */
    public static CropActivity openCrop(Activity screen, int... taps) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(9, request.requestCode);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        for (int id : taps) {
            crop.findViewById(id).performClick();
        }
        if (crop.isFinishing()) {
            shadowOf(screen).receiveResult(request.intent, shadowOf(crop).getResultCode(), null);
        }
        return crop;
    }

    /** A finger's tap on the list item at the position. */
    public static void tap(RecyclerView list, int position) {
        View item = list.getLayoutManager().findViewByPosition(position);
        float x = item.getX() + item.getWidth() / 2f, y = item.getY() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
