/*
 * Main customisation screen for the clock live wallpaper. Its buttons open the picture picker
 * after a storage permission check, the clock position, hands, ticks and background screens, and
 * the system live wallpaper preview. SharedPreferences flags link the buttons: Set Picture clears
 * "firstRun", which unlocks the preview, and Clock Position clears "firstRun1", which stops the
 * preview from writing a default clock position. Three buttons may show a loading dialog and an
 * interstitial ad before opening their screen, and onCreate reloads a saved Base64 image into
 * BitmapHolder.bitmap.
 */
package com.telvotor.CityNightClockWallpaper.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.telvotor.CityNightClockWallpaper.MyWallpaper;
import com.telvotor.CityNightClockWallpaper.R;

import lal.adhish.gifprogressbar.GifView;

import unnamed.BitmapHolder;

public class CustomiseWallpaper extends Activity implements View.OnClickListener {

    /**
     * Both permissions are requested together, so a complete result holds two entries, which is
     * what onRequestPermissionsResult checks for.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Holds 0, the int default, because nothing in this class assigns it; the request and the
     * result check both use this same value.
     */
    private static int requestCode;
    ImageView livePreviewButton;
    ImageView clockPositionButton;
    ImageView clockBackButton;
    ImageView clockHandsButton;
    ImageView setBackgroundButton;
    ImageView setPictureButton, backButton;
    /**
     * Shared editor reused by the Set Picture and Clock Position taps; commit writes the flag
     * synchronously before the tap handler goes on.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Refers to the dialog built by the latest showAdDialog call, which is the one the delayed
     * runnable dismisses.
     */
    AlertDialog mProgressDialog;
    LinearLayout bannerBottom;
    private boolean storagePermissionGranted;
    private SharedPreferences mSharedPref;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Runs the delayed starts after the loading dialog; onDestroy drops those still pending.
     */
    Handler handler = new Handler();
    /**
     * The "com.myAppName" file that holds the firstRun and firstRun1 flags. It is assigned in
     * onCreate, before any button can be tapped.
     */
    SharedPreferences appPreferences = null;

    /**
     * The rationale check is true when the user has refused before without blocking further
     * prompts. In that case a dialog is shown first and its OK button repeats the request;
     * otherwise the system prompt is shown at once. The outcome arrives in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(this);
            alertBuilder.setTitle(getString(R.string.permission_have_to));

            alertBuilder.setPositiveButton(
                    "Ok",
                    new RetryPermissionListener());
            android.app.AlertDialog dialog = alertBuilder.create();
            dialog.show();

        } else {

            ActivityCompat.requestPermissions(
                    this, storagePermissions, requestCode);

        }
    }

    /**
     * Results with a different request code, or with a length other than 2, such as an empty array
     * from an interrupted prompt, change nothing.
     */
    @Override
    public void onRequestPermissionsResult(int code, String[] perms, int[] grantResults) {

        super.onRequestPermissionsResult(code, perms, grantResults);

        if (code != requestCode) {
            return;
        }

        // A refusal of either permission counts as a refusal of both, and the picker is not
        // opened.
        if (grantResults.length == 2 &&
                (grantResults[0] == PackageManager.PERMISSION_DENIED ||
                        grantResults[1] == PackageManager.PERMISSION_DENIED)) {
            storagePermissionGranted = false;

            //if user has denied the permission previously and checked "Never ask again"
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, perms[0]) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, perms[1])) {

                // Shown only when the system will no longer prompt, so its OK button just closes
                // the dialog and makes no new request.
                android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(this);
                alertBuilder.setTitle(getString(R.string.permission_have_to));
                //add a button to the alert
                alertBuilder.setPositiveButton(
                        "Ok",
                        new CancelClickListener());
                android.app.AlertDialog dialog = alertBuilder.create();
                dialog.show();
            }

            //permissions granted
        } else if (grantResults.length == 2 &&
                (grantResults[0] == PackageManager.PERMISSION_GRANTED ||
                        grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            Log.v("PERMISSION_TEST", "wams instantiate 1");
            storagePermissionGranted = true;
            // The only place that opens the picture picker, so it opens only once both permissions
            // are granted.
            startActivity(new Intent(CustomiseWallpaper.this, SetPicture.class));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customise_wallpaper);

        bannerBottom = (LinearLayout) findViewById(R.id.baannnerbottom);
        if (isNetworkAvailable()) {
            loadBannerAd();
            bannerBottom.setVisibility(View.VISIBLE);
        } else {
            bannerBottom.setVisibility(View.GONE);
        }

        // An empty string means no image was saved, and BitmapHolder.bitmap is left as it is.
        String previouslyEncodedImage = PreferenceManager.getDefaultSharedPreferences(this).getString("image_data", "");

        if (!previouslyEncodedImage.equalsIgnoreCase("")) {

            // Base64.decode throws IllegalArgumentException on malformed input, and
            // decodeByteArray returns null for bytes that are not an image.
            byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);

            BitmapHolder.bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        }

        // Unlike the banner, the interstitial is requested whether or not a network is available.
        loadInterstitialAd();
        appPreferences = this.getSharedPreferences("com.myAppName", Context.MODE_PRIVATE);
        mSharedPref = getSharedPreferences("mypref", MODE_PRIVATE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Runtime permissions only exist from Android 6.0 on.
            storagePermissionGranted = true;

        } else if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //permissions already granted
            storagePermissionGranted = true;
        } else {
            storagePermissionGranted = false;
        }
        // Runs last, so the preferences and the permission state are set before any tap can be
        // handled.
        bindButtons();
    }

    @SuppressLint("WrongViewCast")
    private void bindButtons() {
        Typeface.createFromAsset(getAssets(), "font.ttf");

        setBackgroundButton = (ImageView) findViewById(R.id.btnSetBackground);
        setBackgroundButton.setOnClickListener(this);

        clockBackButton = (ImageView) findViewById(R.id.btnSetClockBack);
        clockBackButton.setOnClickListener(this);

        clockHandsButton = (ImageView) findViewById(R.id.btnSetClockHands);
        clockHandsButton.setOnClickListener(this);

        setPictureButton = (ImageView) findViewById(R.id.btnSetPicture);
        setPictureButton.setOnClickListener(this);

        livePreviewButton = (ImageView) findViewById(R.id.btnLivePreview);
        livePreviewButton.setOnClickListener(this);

        clockPositionButton = (ImageView) findViewById(R.id.btnSetClockPosition);
        clockPositionButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnLivePreview:
                // "firstRun" defaults to true until Set Picture has been tapped once, so before
                // that the preview only shows a toast.
                if (!appPreferences.getBoolean("firstRun", true)) {
                    // Clock Position has never been opened, so the default clock position X=120,
                    // Y=400 is written to MY_PREF before the wallpaper service starts.
                    if (appPreferences.getBoolean("firstRun1", true)) {
                        getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("X",
                                120
                        ).apply();
                        getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("Y",
                                400
                        ).apply();

                        // On Jelly Bean and later, the preview of MyWallpaper opens directly. If
                        // no activity handles that intent, it falls back to the general live
                        // wallpaper chooser, and if that is missing too the exception is only
                        // logged. Each path first stores "type" as "0" in the "activity"
                        // preferences.
                        Intent wallpaperIntent = null;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                wallpaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                try {
                                    wallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                            new ComponentName(CustomiseWallpaper.this, MyWallpaper.class));
                                    getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type",
                                            "0").apply();
                                    startActivity(wallpaperIntent);
                                } catch (ActivityNotFoundException e) {
                                    try {
                                        wallpaperIntent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                                        getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type",
                                                "0").apply();
                                        startActivity(wallpaperIntent);
                                    } catch (ActivityNotFoundException e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            } else {
                                wallpaperIntent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                                getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type",
                                        "0").apply();
                                startActivity(wallpaperIntent);
                            }
                        } catch (ActivityNotFoundException e) {
                            wallpaperIntent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                            getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type",
                                    "0").apply();
                            startActivity(wallpaperIntent);
                        }

                    } else {
                        // Same launch sequence as above, without writing the default position, so
                        // a position already saved in MY_PREF is kept.
                        Intent wallpaperIntent = null;

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                wallpaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                try {
                                    wallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                            new ComponentName(CustomiseWallpaper.this, MyWallpaper.class));
                                    getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type",
                                            "0").apply();
                                    startActivity(wallpaperIntent);
                                } catch (ActivityNotFoundException e) {
                                    try {
                                        wallpaperIntent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                                        getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type",
                                                "0").apply();
                                        startActivity(wallpaperIntent);
                                    } catch (ActivityNotFoundException e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            } else {
                                wallpaperIntent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                                getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type",
                                        "0").apply();
                                startActivity(wallpaperIntent);
                            }
                        } catch (ActivityNotFoundException e) {
                            wallpaperIntent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                            getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type",
                                    "0").apply();
                            startActivity(wallpaperIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, "Set Picture First",
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.btnSetPicture:

                // Starts the permission flow. The picker itself is opened later in
                // onRequestPermissionsResult, not here.
                requestStoragePermission();

                // Cleared as soon as the button is tapped, whether or not permission is then
                // granted, so the preview unlocks after this first tap.
                prefsEditor = appPreferences.edit();
                prefsEditor.putBoolean("firstRun", false);
                prefsEditor.commit();
                break;

            case R.id.btnSetClockPosition:

                // Cleared before opening the position screen, so later previews keep the saved
                // position instead of writing the defaults.
                prefsEditor = appPreferences.edit();
                prefsEditor.putBoolean("firstRun1", false);
                prefsEditor.commit();

                Intent intent = new Intent(CustomiseWallpaper.this, ClockPosition.class);
                startActivity(intent);

                break;

            case R.id.btnSetClockHands:
                // The ad path runs only if an interstitial has finished loading; otherwise the
                // chosen screen opens at once.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    showAdDialog();

                    // After 3000 ms the loading dialog is dismissed, the target screen starts, and
                    // the ad is shown on top of it. While the non-cancelable dialog is up, the
                    // screen's other buttons cannot be tapped.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mProgressDialog.dismiss();

                            Intent target = new Intent(CustomiseWallpaper.this, ChooseHands.class);
                            startActivity(target);
                            interstitialAd.show();

                        }
                    }, 3000);
                } else {
                    // Reuses the intent variable declared in the Clock Position case, since a
                    // variable declared in one switch case is in scope in the later cases.
                    intent = new Intent(CustomiseWallpaper.this, ChooseHands.class);
                    startActivity(intent);
                }

                break;

            case R.id.btnSetClockBack:

                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    showAdDialog();
                    // Same delayed ad sequence as the hands button, opening the clock ticks
                    // screen.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mProgressDialog.dismiss();
                            Intent target = new Intent(CustomiseWallpaper.this, ChooseClockTicks.class);
                            startActivity(target);
                            interstitialAd.show();
                        }
                    }, 3000);
                } else {
                    intent = new Intent(CustomiseWallpaper.this, ChooseClockTicks.class);
                    startActivity(intent);
                }

                break;

            case R.id.btnSetBackground:

                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    showAdDialog();

                    // Same delayed ad sequence, opening the background screen.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mProgressDialog.dismiss();

                            Intent target = new Intent(CustomiseWallpaper.this, ChooseBackground.class);
                            startActivity(target);
                            interstitialAd.show();
                        }
                    }, 3000);
                } else {
                    intent = new Intent(CustomiseWallpaper.this, ChooseBackground.class);
                    startActivity(intent);
                }

                break;

            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    // Shows a non-cancelable loading dialog before an interstitial ad.
    public void showAdDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomiseWallpaper.this);
        LayoutInflater factory = getLayoutInflater();
        View loadingView = factory.inflate(R.layout.dialog_ad, null);
        builder.setView(loadingView);
        builder.setCancelable(false);
        GifView gifView = (GifView) loadingView.findViewById(R.id.gifView);
        gifView.setImageResource(R.mipmap.ad);
        // Replaces mProgressDialog, so the pending runnable dismisses this new dialog.
        mProgressDialog = builder.create();
        // The transparent window background leaves only the inflated loading view visible.
        mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mProgressDialog.show();
    }

    /**
     * Used only for the final refusal dialog, whose OK button just closes it.
     */
    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Used by the rationale dialog; its OK button asks for both permissions again with the same
     * request code.
     */
    class RetryPermissionListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ActivityCompat.requestPermissions(
                    CustomiseWallpaper.this, storagePermissions, requestCode);
        }
    }


    /**
     * Loads one interstitial when the screen is created. isAdLoaded stays false until the load
     * succeeds, and until then the three ad buttons open their screens directly.
     */
    private void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            // Reloading after each dismissal makes an ad available for the next tap on one of the
            // three buttons.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAd.loadAd();
    }

    /**
     * No active network gives null and so false; a connection that is still connecting counts as
     * available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        // do nothing
    }

    /**
     * Called only when a network was available in onCreate, so adView can stay null, which is why
     * onDestroy checks it.
     */
    private void loadBannerAd() {
        adView = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);

        adContainer.addView(adView);

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        adView.setAdListener(adListener);
        adView.loadAd();
    }

    /**
     * Pending delayed starts are removed so that none runs after the activity is gone; then both
     * ad objects are released if they were created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);

        if (adView != null) {
            adView.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
