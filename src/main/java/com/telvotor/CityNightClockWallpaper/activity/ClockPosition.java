/*
 * Lets the user place and size a clock preview over the chosen background, and saves the result to
 * shared preferences. onCreate fills the screen metrics and builds the preview in loadPreview from
 * the stored background, ticks, hands and custom image choices. onResume may then resize the
 * preview to a stored square size. Dragging moves the view and Reset centres it. The size dialog
 * saves each seek bar change at once, and Apply stores the view's X and Y before finishing, after
 * a two-second loading dialog when an interstitial ad is ready. Banner and interstitial ads are
 * requested on creation and destroyed in onDestroy.
 */
package com.telvotor.CityNightClockWallpaper.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.telvotor.CityNightClockWallpaper.R;

import lal.adhish.gifprogressbar.GifView;

import unnamed.BitmapFilterRunner;
import unnamed.BitmapHolder;
import unnamed.ClockPreferences;

public class ClockPosition extends Activity {

    ImageView clockPreview, doneView;
    Button resetButton;
    RelativeLayout root;
    DisplayMetrics screenMetrics;
    /**
     * Distance from the finger's raw screen position to the view's X and Y. It is taken on
     * ACTION_DOWN and added back on every ACTION_MOVE, so the clock does not jump under the
     * finger.
     */
    int dragOffsetX, dragOffsetY;

    /**
     * Both are set on every seek bar change: clockSizeValue to the new progress, which also sizes
     * the preview, and progressLimit to 100.
     */
    public static int clockSizeValue, progressLimit;


    private InterstitialAd interstitialAd;
    /**
     * Runs the delayed close after the loading dialog; onDestroy drops it while still pending.
     */
    Handler handler = new Handler();
    private AdView bannerAd;
    LinearLayout bannerBottom;

    private SharedPreferences prefs;
    /**
     * defaultClockSize is the fallback when no "speed" value is stored; 0 makes onResume keep the
     * preview's own size. clockSize holds the value read in onResume and seeds the seek bar.
     */
    int defaultClockSize = 0, clockSize;
    SeekBar clockSizeSeekBar;
    AlertDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_position);

        bannerBottom= (LinearLayout) findViewById(R.id.baannnerbottom);

        // The banner is created only when a network is connected or connecting. Otherwise its bar
        // is hidden and bannerAd stays null, which onDestroy checks. The interstitial is requested
        // either way.
        if (isOnline()){
            loadBannerAd();
            bannerBottom.setVisibility(View.VISIBLE);
        }
        else{
            bannerBottom.setVisibility(View.GONE);
        }
        loadInterstitialAd();

        // Metrics, root and clockPreview must all be set before loadPreview runs. It scales the
        // background to the screen, sets root's background and centres the clock by default.
        screenMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
        root = (RelativeLayout) findViewById(R.id.activity_clock_position);

        Typeface myFont = Typeface.createFromAsset(getAssets(), "font.ttf");

        resetButton = (Button) findViewById(R.id.btnReset);
        resetButton.setTypeface(myFont);
        resetButton.setOnClickListener(new ResetClickListener());

        doneView = (ImageView) findViewById(R.id.iv_done);
        doneView.setOnClickListener(new ApplyClickListener());

        clockPreview = (ImageView) findViewById(R.id.imgClockPreview);
        loadPreview();
        clockPreview.setOnTouchListener(new DragTouchListener());
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Opens a size dialog that cannot be cancelled from outside, so only its two buttons close
        // it.
        findViewById(R.id.clocksize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ClockPosition.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.customseekbar);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                clockSizeSeekBar = (SeekBar) dialog.findViewById(R.id.seekBar1);
                clockSizeSeekBar.setProgress(clockSize);
                Log.e("hello2", String.valueOf(clockSize));
                TextView okBtn = (TextView) dialog.findViewById(R.id.okbtn);
                TextView cancelBtn = (TextView) dialog.findViewById(R.id.canclebtn);
                // The stored size from ClockPreferences replaces the clockSize set just above. The
                // listener is attached only after these setProgress calls, so seeding the bar does
                // not write back to preferences.
                clockSizeSeekBar.setProgress(ClockPreferences.getClockSize(getBaseContext()));
                clockSizeSeekBar.setMax(600);
                clockSizeSeekBar.setOnSeekBarChangeListener(new ClockSizeSeekListener());


                // OK and Cancel both only close the dialog. Each change was already saved as the
                // bar moved, so Cancel does not restore the earlier size.
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });




                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Rebuilds the preview: decodes the background, ticks, hands and the user's image, and scales
     * them all by one factor that fits the background to the screen. It sets the background on
     * root, stacks the other three into one bitmap for clockPreview and positions it from the
     * saved X and Y. Any exception or out-of-memory error shows a toast and finishes the activity.
     */
    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void loadPreview() {
        try {
            // Choices are stored as strings and parsed here; with nothing stored, the defaults
            // give background 2, ticks 1 and hands 1. A non-numeric value throws and ends in the
            // catch below.
            int selectedBgIndex = Integer.parseInt(getSharedPreferences("previewBG", MODE_PRIVATE).getString("BG", "2"));
            int selectedTicksIndex = Integer.parseInt(getSharedPreferences("previewTicks", MODE_PRIVATE).getString("ticks", "1"));
            int selectedHandsIndex = Integer.parseInt(getSharedPreferences("previewHands", MODE_PRIVATE).getString("hands", "1"));
            Bitmap selectedCustom;
            // A filterPosition other than -1 selects the filtered copy's path, otherwise the plain
            // one. With no path stored, "noImage" goes to decodeFile, which returns null for a
            // file it cannot decode, and the later createScaledBitmap then throws into the catch.
            if (getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("filterPosition", -1) != -1) {
                selectedCustom = BitmapFactory.decodeFile(getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImageFilter", "noImage"));
            } else {
                selectedCustom = BitmapFactory.decodeFile(getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImage", "noImage"));

            }


            Bitmap selectedBg, selectedTicks, selectedHands, scaledCustom;
            int[] backgroundIds = {R.drawable.watch_bg_1, R.drawable.watch_bg_2, R.drawable.watch_bg_3, R.drawable.watch_bg_4,
                    R.drawable.watch_bg_5, R.drawable.watch_bg_6, R.drawable.watch_bg_7, R.drawable.watch_bg_8,
                    R.drawable.watch_bg_9, R.drawable.watch_bg_10};

            // Indexes are 1-based: "2" maps to backgroundIds[1], watch_bg_2, and 10 is the last
            // bundled one. Any index above 10 takes BitmapHolder.bitmap instead.
            if (selectedBgIndex > backgroundIds.length)
                selectedBg = BitmapHolder.bitmap;
            else
                selectedBg = BitmapFactory.decodeResource(getResources(), backgroundIds[selectedBgIndex - 1]);

            // Ticks and hands are looked up by a built name. For example, ticks index 3 gives
            // drawable "ticks_c3" and hands index 3 gives "hands_3_custom".
            selectedTicks = BitmapFactory.decodeResource(this.getResources(), this.getResources().getIdentifier("ticks_c" + selectedTicksIndex, "drawable", this.getPackageName()));
            selectedHands = BitmapFactory.decodeResource(this.getResources(), this.getResources().getIdentifier("hands_" + selectedHandsIndex + "_custom", "drawable", this.getPackageName()));

            // The user's image is first resized to the hands bitmap, so all layers share one frame
            // and can be drawn at the origin.
            scaledCustom = Bitmap.createScaledBitmap(selectedCustom, selectedHands.getWidth(), selectedHands.getHeight(), true);
            // The factor comes from the background alone and is applied to every layer, so the
            // layers keep the same proportions to each other.
            float scaleFactor = computeScaleFactor(selectedBg.getWidth(), selectedBg.getHeight(), screenMetrics.widthPixels, screenMetrics.heightPixels);


            // Skipped when the factor is exactly 1. A factor of 1.5, for example, turns a 400x400
            // hands bitmap into 600x600.
            if (scaleFactor != 1.0f) {
                selectedBg = Bitmap.createScaledBitmap(selectedBg, (int) (selectedBg.getWidth() * scaleFactor), (int) (selectedBg.getHeight() * scaleFactor), true);


                selectedTicks = Bitmap.createScaledBitmap(selectedTicks,
                        (int) (selectedTicks.getWidth() * scaleFactor),
                        (int) (selectedTicks.getHeight() * scaleFactor), true);

                scaledCustom = Bitmap.createScaledBitmap(scaledCustom,
                        (int) (scaledCustom.getWidth() * scaleFactor),
                        (int) (scaledCustom.getHeight() * scaleFactor), true);

                selectedHands = Bitmap.createScaledBitmap(selectedHands,
                        (int) (selectedHands.getWidth() * scaleFactor),
                        (int) (selectedHands.getHeight() * scaleFactor), true);
            }

            // A non-zero ChooseBackground.blurProgress runs the scaled background through
            // blurBitmap before it becomes root's background; zero uses it as is.
            if (ChooseBackground.blurProgress != 0) {
                selectedBg = blurBitmap(selectedBg, ChooseBackground.blurProgress);
                root.setBackground(new BitmapDrawable(selectedBg));
            } else
                root.setBackground(new BitmapDrawable(selectedBg));

            // The composite takes the hands' size. Layers are drawn with an identity matrix in the
            // order custom image, ticks, hands, so the hands end on top.
            Bitmap clockBitmap = Bitmap.createBitmap(selectedHands.getWidth(), selectedHands.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas clockCanvas = new Canvas(clockBitmap);
            Matrix clockMatrix = new Matrix();
            clockCanvas.drawBitmap(scaledCustom, clockMatrix, null);
            clockCanvas.drawBitmap(selectedTicks, clockMatrix, null);
            clockCanvas.drawBitmap(selectedHands, clockMatrix, null);

            clockPreview.setImageBitmap(clockBitmap);

            // load clock watch position
            int posX = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("X", (screenMetrics.widthPixels / 2 - clockBitmap.getWidth() / 2));
            int posY = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("Y", (screenMetrics.heightPixels / 2 - clockBitmap.getHeight() / 2));
            // The saved or centred position becomes the margins of fresh WRAP_CONTENT params.
            // Without a saved X and Y, a 400x400 clock on a 1080x1920 screen gets margins 340 and
            // 760.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = posX;
            layoutParams.topMargin = posY;
            clockPreview.setLayoutParams(layoutParams);

            //clear memory

            if (scaledCustom != null)
                scaledCustom.recycle();
            // These three were only needed to draw into clockBitmap. The background is kept
            // because root's drawable still uses it, and clockBitmap because the view shows it.
            if (selectedHands != null)
                selectedHands.recycle();
            if (selectedTicks != null)
                selectedTicks.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * progress is divided by ten in integer maths before it reaches the filter, so 25 gives 2 and
     * anything under 10 gives 0.
     */
    public Bitmap blurBitmap(Bitmap bitmap, int progress) {
        BitmapFilterRunner bitmapFilterRunner = new BitmapFilterRunner(bitmap);
        bitmapFilterRunner.applyFilter(progress / 10);
        return bitmapFilterRunner.getResult();
    }

    /**
     * Returns the factor that makes the image cover the screen with one side matching exactly. On
     * a 720x1280 screen, a 1080x1920 image gives max(0.667, 0.667) = 0.667, and 500x800 gives
     * max(1.44, 1.6) = 1.6. A 1000x1000 image, wider but shorter, gives 1280/1000 = 1.28, and a
     * 600x1500 image, taller but narrower, gives 720/600 = 1.2.
     */
    private float computeScaleFactor(int imageWidth, int imageHeight, int screenWidth, int screenHeight) {
        if (imageWidth >= screenWidth && imageHeight >= screenHeight) {
            return Math.max((float) screenWidth / imageWidth, (float) screenHeight / imageHeight);
        } else if (imageWidth <= screenWidth && imageHeight <= screenHeight) {
            return Math.max((float) screenWidth / imageWidth, (float) screenHeight / imageHeight);
        } else if (imageWidth > screenWidth && imageHeight <= screenHeight) {
            return (float) screenHeight / imageHeight;
        } else if (imageHeight > screenHeight && imageWidth <= screenWidth) {
            return (float) screenWidth / imageWidth;
        } else
            return 1.0f;
    }

    /**
     * Back closes the activity only while the preview sits at its saved or default position.
     * Otherwise the press is ignored and the screen is left through Apply instead.
     */
    @Override
    public void onBackPressed() {
        // Uses the same centred default as loadPreview, from the clock bitmap's size and not the
        // view's, which a clock size changes, so a clock never saved and never moved counts as
        // unmoved.
        int posX = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("X", (screenMetrics.widthPixels / 2 - clockPreview.getDrawable().getIntrinsicWidth() / 2));
        int posY = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("Y", (screenMetrics.heightPixels / 2 - clockPreview.getDrawable().getIntrinsicHeight() / 2));
        // only leaves when the clock has not been moved from its saved position
        if (posX == clockPreview.getX() && posY == clockPreview.getY())
            finish();
    }

    @Override
    protected void onResume() {

        // prefs is first set here, and ClockSizeSeekListener writes through it, so the size dialog
        // relies on onResume having run.
        prefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        clockSize = prefs.getInt("speed", defaultClockSize);
        Log.e("hello", String.valueOf(clockSize));

        // A clock size of 0 means no size has been stored, so the WRAP_CONTENT params set by
        // loadPreview stay. Any other value forces a square view of that many pixels a side.
        if (clockSize != 0) {

            Log.e("hello", String.valueOf(clockSize));
            // The hands bitmap is decoded only for its size, to reproduce loadPreview's centred
            // default; the blank clockBitmap is never drawn into.
            int selectedHandsIndex = Integer.parseInt(getSharedPreferences("previewHands", MODE_PRIVATE).getString("hands", "1"));
            Bitmap selectedHands;

            selectedHands = BitmapFactory.decodeResource(this.getResources(), this.getResources().getIdentifier("hands_" + selectedHandsIndex + "_custom", "drawable", this.getPackageName()));

            Bitmap clockBitmap = Bitmap.createBitmap(selectedHands.getWidth(), selectedHands.getHeight(), Bitmap.Config.ARGB_8888);
            // load clock watch position
            int posX = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("X", (screenMetrics.widthPixels / 2 - clockBitmap.getWidth() / 2));
            int posY = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("Y", (screenMetrics.heightPixels / 2 - clockBitmap.getHeight() / 2));
            // Replaces loadPreview's WRAP_CONTENT params with a square of clockSize pixels. A
            // stored 300, for example, gives a 300x300 view at the saved or centred margins.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(clockSize, clockSize);
            layoutParams.leftMargin = posX;
            layoutParams.topMargin = posY;
            clockPreview.setLayoutParams(layoutParams);


        }


        super.onResume();


    }

    /**
     * Applies each seek bar change at once: stores it under "speed" in mypref and through
     * ClockPreferences, then resizes the preview to a square of that many pixels at the saved or
     * centred position. With the bar's maximum of 600 the side ranges from 0 to 600. At 0 the view
     * has no size here, while onResume treats a stored 0 as unset.
     */
    class ClockSizeSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("speed", progress);
            Log.e("hello1", String.valueOf(progress));
            // commit writes synchronously, so a later onResume reads the new value.
            edit.commit();


            progressLimit = 100;


            ClockPreferences.setClockSize(getBaseContext(), progress);
            clockSizeValue = progress;


            int selectedHandsIndex = Integer.parseInt(getSharedPreferences("previewHands", MODE_PRIVATE).getString("hands", "1"));
            Bitmap selectedHands;

            selectedHands = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hands_" + selectedHandsIndex + "_custom", "drawable", getPackageName()));
            // As in onResume, the hands bitmap and blank clockBitmap serve only to compute the
            // centred default position.
            Bitmap clockBitmap = Bitmap.createBitmap(selectedHands.getWidth(), selectedHands.getHeight(), Bitmap.Config.ARGB_8888);
            // load clock watch position
            int posX = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("X", (screenMetrics.widthPixels / 2 - clockBitmap.getWidth() / 2));
            int posY = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("Y", (screenMetrics.heightPixels / 2 - clockBitmap.getHeight() / 2));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(clockSizeValue, clockSizeValue);
            layoutParams.leftMargin = posX;
            layoutParams.topMargin = posY;
            clockPreview.setLayoutParams(layoutParams);


        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Saves the view's current position as X and Y in MY_PREF, sets "position" to 20 in mypref,
     * and finishes. With a loaded interstitial, the same steps run after a two-second loading
     * dialog, and the ad is shown after finish is requested.
     */
    class ApplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                showLoadingDialog();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        prefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putInt("position", 20);
                        edit.commit();
                        // X and Y are the view's float position cut to whole pixels, so 340.7 is
                        // stored as 340. loadPreview later applies them as margins.
                        getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("X", (int) (clockPreview.getX())).apply();
                        getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("Y", (int) clockPreview.getY()).apply();
                        finish();
                        interstitialAd.show();
                    }
                }, 2000);
            } else {
                prefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("position", 20);
                edit.commit();
                getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("X", (int) (clockPreview.getX())).apply();
                getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("Y", (int) clockPreview.getY()).apply();
                finish();
            }

        }
    }

    /**
     * Moves the preview to the screen centre using the view's current size; a 300-pixel-wide view
     * on a 1080-pixel screen goes to X 390. Nothing is saved until Apply.
     */
    class ResetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clockPreview.setX((screenMetrics.widthPixels / 2 - clockPreview.getWidth() / 2));
            clockPreview.setY(screenMetrics.heightPixels / 2 - clockPreview.getHeight() / 2);
        }
    }

    /**
     * Moves the preview with one finger. Returning true for every event keeps move events arriving
     * after ACTION_DOWN; pointer, up and cancel events change nothing.
     */
    class DragTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Offset of the view from the finger in raw screen coordinates: a view at X
                    // 200 touched at raw X 250 gives -50.
                    dragOffsetX = (int) (clockPreview.getX() - event.getRawX());
                    dragOffsetY = (int) (clockPreview.getY() - event.getRawY());
                    Log.e("TAG", String.valueOf(clockPreview.getX()+" "+clockPreview.getY()));
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each axis moves only while the new position lies strictly between 0 and the
                    // screen size minus the view size; otherwise that axis stays put. With the -50
                    // offset, a finger at 400 places X at 350, if 350 is below that limit.
                    if (event.getRawX() + dragOffsetX < (screenMetrics.widthPixels - clockPreview.getWidth())
                            && event.getRawX() + dragOffsetX > 0) {
                        clockPreview.setX(event.getRawX() + dragOffsetX);
                    }
                    if (event.getRawY() + dragOffsetY < (screenMetrics.heightPixels - clockPreview.getHeight())
                            && event.getRawY() + dragOffsetY > 0) {
                        clockPreview.setY(event.getRawY() + dragOffsetY);
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * True when an active network exists and is connected or connecting. getActiveNetworkInfo
     * returns null when there is no active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    /**
     * Shows a GIF in a non-cancelable dialog with a transparent window. It keeps the dialog in
     * loadingDialog, which the delayed task in ApplyClickListener dismisses.
     */
    public void showLoadingDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_ad, null);

        builder.setView(dialogView);
        builder.setCancelable(false);

        GifView gifView = (GifView) dialogView.findViewById(R.id.gifView);
        gifView.setImageResource(R.mipmap.ad);

        loadingDialog = builder.create();
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.show();

    }
    /**
     * Creates the interstitial with the application context and requests an ad; ApplyClickListener
     * checks isAdLoaded before using it. Another ad is requested after a shown one is dismissed,
     * and errors are only logged.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Called only when online. The AdView is added to banner_container and then asked to load;
     * errors are only logged.
     */
    private void loadBannerAd() {
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout llBanner = (LinearLayout) findViewById(R.id.banner_container);

        llBanner.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        bannerAd.loadAd();
    }
    /**
     * Releases both ads. bannerAd is null when the activity started offline, hence its null check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }



}
