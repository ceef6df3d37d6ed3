/*
 * Robolectric tests that press the customise hub's buttons and check what it then starts,
 * requests, shows or stores. Most open a new hub through AppTestHelper.openHub. They cover the
 * storage permission path to SetPicture, the guard and default clock position on live preview, the
 * three-second loading dialog before three chooser screens, a hub destroyed during that wait, the
 * background restored from preferences, and the banner that depends on connectivity.
 */
package com.telvotor.CityNightClockWallpaper;

import static com.telvotor.CityNightClockWallpaper.AppTestHelper.openHub;
import static com.telvotor.CityNightClockWallpaper.AppTestHelper.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;
import com.telvotor.CityNightClockWallpaper.activity.ChooseBackground;
import com.telvotor.CityNightClockWallpaper.activity.ChooseClockTicks;
import com.telvotor.CityNightClockWallpaper.activity.ChooseHands;
import com.telvotor.CityNightClockWallpaper.activity.ClockPosition;
import com.telvotor.CityNightClockWallpaper.activity.CustomiseWallpaper;
import com.telvotor.CityNightClockWallpaper.activity.MainActivity;
import com.telvotor.CityNightClockWallpaper.activity.SetPicture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import unnamed.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
public class CustomiseWallpaperTest {
    /**
     * The result arrays below line up with these by index, and requests are checked at index 1,
     * the write permission.
     */
    private static final String[] STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Test
    public void setPictureAsksForStorageAndOpensSetPictureOnceGranted() {
        CustomiseWallpaper hub = openHub();
        hub.findViewById(R.id.btnSetPicture).performClick();
        assertEquals(STORAGE[1], shadowOf(hub).getLastRequestedPermission().requestedPermissions[1]);
        // Granting both, under request code 0, is what lets the hub start SetPicture.
        hub.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        startNext(hub, SetPicture.class);
    }

    @Test
    public void refusalMarkedNeverAskShowsThePermissionDialog() {
        CustomiseWallpaper hub = openHub();
        hub.findViewById(R.id.btnSetPicture).performClick();
        // Denying the first entry while the shadow wants no rationale is answered with the
        // permission_have_to dialog.
        hub.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(hub.getString(R.string.permission_have_to),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The last screen asked for is the system's permission request, not SetPicture.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(hub).getNextStartedActivity().getAction());
    }

    @Test
    public void whenTheSystemWantsARationaleTheDialogsOkAsksAgain() {
        CustomiseWallpaper hub = openHub();
        // Wanting a rationale for the write permission makes the click show a dialog first instead
        // of requesting, as the null check shows.
        shadowOf(hub.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], true);
        hub.findViewById(R.id.btnSetPicture).performClick();
        assertNull(shadowOf(hub).getLastRequestedPermission());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any work queued on the main looper by the button run before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STORAGE[1], shadowOf(hub).getLastRequestedPermission().requestedPermissions[1]);
    }

    @Test
    public void livePreviewIsRefusedUntilSetPictureWasTapped() {
        CustomiseWallpaper hub = openHub();
        // Nothing has tapped Set Picture yet, so live preview only toasts and starts no activity.
        hub.findViewById(R.id.btnLivePreview).performClick();
        assertEquals("Set Picture First", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void livePreviewWritesDefaultPositionAndAsksToSetTheWallpaper() {
        CustomiseWallpaper hub = openHub();
        // Tapping Set Picture is enough here, even though the permission request is never
        // answered.
        hub.findViewById(R.id.btnSetPicture).performClick();
        hub.findViewById(R.id.btnLivePreview).performClick();
        SharedPreferences prefs = hub.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
        // Defaults written for the clock are X 120 and Y 400, plus type "0" in the activity
        // preferences.
        assertEquals(120, prefs.getInt("X", 0));
        assertEquals(400, prefs.getInt("Y", 0));
        assertEquals("0", hub.getSharedPreferences("activity", Context.MODE_PRIVATE).getString("type", null));
        Intent change = shadowOf(hub).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, change.getAction());
        assertEquals(new ComponentName(hub, MyWallpaper.class),
                change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void clockPositionOpensItsScreenAndLivePreviewThenKeepsTheStoredPosition() {
        CustomiseWallpaper hub = openHub();
        // Once ClockPosition has been opened, the hub's later live preview writes no X into
        // MY_PREF but still asks to change the wallpaper.
        hub.findViewById(R.id.btnSetClockPosition).performClick();
        startNext(hub, ClockPosition.class);
        hub.findViewById(R.id.btnSetPicture).performClick();
        hub.findViewById(R.id.btnLivePreview).performClick();
        assertFalse(hub.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).contains("X"));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(hub).getNextStartedActivity().getAction());
    }

    @Test
    public void handsTicksAndBackgroundOpenAfterTheLoadingDialogOfTheLoadedInterstitial() {
        CustomiseWallpaper hub = openHub();
        // Buttons pair with screens by index; the clock back button leads to ChooseClockTicks.
        int[] buttons = {R.id.btnSetClockHands, R.id.btnSetClockBack, R.id.btnSetBackground};
        Class<?>[] screens = {ChooseHands.class, ChooseClockTicks.class, ChooseBackground.class};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            // Until the main looper has run three seconds, only the loading dialog shows and no
            // screen starts.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(hub).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aHubClosedDuringTheLoadingDialogOpensNothingAfterIt() {
        // Built through a controller rather than openHub, so the hub can be destroyed while its
        // delay is still pending.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<CustomiseWallpaper> hub =
                Robolectric.buildActivity(CustomiseWallpaper.class, shadowOf(main).getNextStartedActivity()).setup();
        hub.get().findViewById(R.id.btnSetClockHands).performClick();
        hub.pause().stop().destroy();
        // Advancing past the delay after destroy must start nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(hub.get()).getNextStartedActivity());
    }

    @Test
    public void savedBackgroundImageIsRestoredOnOpen() {
        // Width and height differ, so the checks show that the stored picture was decoded rather
        // than some default.
        Bitmap saved = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        saved.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Stored as base64 PNG text under image_data in the default preferences, where the hub
        // reads it on open.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("image_data", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).commit();
        // Cleared, so only decoding during openHub can set it.
        BitmapHolder.bitmap = null;
        openHub();
        assertEquals(7, BitmapHolder.bitmap.getWidth());
        assertEquals(5, BitmapHolder.bitmap.getHeight());
    }

    @Test
    public void bannerShowsOnlyWhenOnline() {
        // With the shadow's default network, the bottom banner is visible and its container's
        // first child is an AdView.
        CustomiseWallpaper online = openHub();
        assertEquals(View.VISIBLE, online.findViewById(R.id.baannnerbottom).getVisibility());
        assertTrue(((LinearLayout) online.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Applies to the next hub, which then hides the banner and adds nothing to its container.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CustomiseWallpaper offline = openHub();
        assertEquals(View.GONE, offline.findViewById(R.id.baannnerbottom).getVisibility());
        assertEquals(0, ((LinearLayout) offline.findViewById(R.id.banner_container)).getChildCount());
    }
}
