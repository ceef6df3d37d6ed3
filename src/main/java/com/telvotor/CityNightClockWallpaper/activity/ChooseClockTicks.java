/*
 * Lets the user pick a clock tick style from a horizontal strip and shows a layered clock preview
 * with that choice. The choice is saved as a 1-based string under "ticks" in the "previewTicks"
 * preferences. A tap is detected by ClockTicksTouchListener and passed to ClockTicksItemListener,
 * which may adjust the position and calls selectTick; selectTick saves the value and calls
 * renderPreview. renderPreview reads the user image, background, blur, ticks and hands settings
 * from shared preferences, ChooseBackground and BitmapHolder, then composites image, ticks and
 * hands into one bitmap. The done button closes the screen, first showing a 2 second loading
 * dialog and an interstitial when one is loaded.
 */
package com.telvotor.CityNightClockWallpaper.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.telvotor.CityNightClockWallpaper.R;

import lal.adhish.gifprogressbar.GifView;

import unnamed.BitmapFilterRunner;
import unnamed.BitmapHolder;
import unnamed.TicksPreviewAdapter;

//this class created for select clock ticks
public class ChooseClockTicks extends AppCompatActivity {
    RecyclerView ticksRecycler;
    TicksPreviewAdapter ticksAdapter;
    ImageView previewImage, doneButton , clockImage;
    Bitmap previewBitmap ,backgroundBitmap;
    AlertDialog adDialog;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Runs the delayed close after the loading dialog; onDestroy drops it while still pending.
     */
    Handler handler = new Handler();
    LinearLayout bannerBottom;
    /**
     * Compared with tapped positions only when the "ADT" flag equals 1; this class never reassigns
     * it, so it stays 0 here.
     */
    int selectedPosition = 0;
    /**
     * Indexed by background number minus one, so a stored "BG" of "3" selects watch_bg_3 at index
     * 2; numbers above 10 bypass this array.
     */
    int[] backgroundDrawables = {R.drawable.watch_bg_1, R.drawable.watch_bg_2, R.drawable.watch_bg_3, R.drawable.watch_bg_4,
            R.drawable.watch_bg_5, R.drawable.watch_bg_6, R.drawable.watch_bg_7, R.drawable.watch_bg_8, R.drawable.watch_bg_9, R.drawable.watch_bg_10};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_clock_ticks);
        // Holds the banner; it is hidden when there is no network so the empty slot takes no
        // space.
        bannerBottom = (LinearLayout)findViewById(R.id.baannnerbottom);

        // The banner is requested only when a network is connected or connecting, but the
        // interstitial below is requested in every case.
        if (isOnline()) {
            loadBannerAd(); // load facebook banner ad
            bannerBottom.setVisibility(View.VISIBLE);
            }
        else {
            bannerBottom.setVisibility(View.GONE);
        }
        loadInterstitialAd(); // load interstitial ad

        getSupportActionBar().hide();
        clockImage=(ImageView)findViewById(R.id.imgticks);

        // Resets "ADT" to "0" on every creation, so ClockTicksItemListener starts out passing
        // tapped positions through unchanged.
        SharedPreferences nativePrefs = getSharedPreferences("native", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = nativePrefs.edit();
        editor.putString("ADT", "0").apply();


        ticksAdapter = new TicksPreviewAdapter(this);
        ticksRecycler = (RecyclerView) findViewById(R.id.recyclerChooseTicks);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        ticksRecycler.setLayoutManager(llm);
        ticksRecycler.setAdapter(ticksAdapter);
        // Taps on strip items reach selectTick through this listener rather than through click
        // handlers on the item views.
        ticksRecycler.addOnItemTouchListener(new ClockTicksTouchListener(getApplicationContext(), ticksRecycler, new ClockTicksItemListener()));

        previewImage = (ImageView) findViewById(R.id.imgPreviewTicks);
        doneButton = (ImageView) findViewById(R.id.iv_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an interstitial that has finished loading takes the delayed path; otherwise
                // the screen closes at once with no ad.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    showAdDialog();

                    // Dismisses the loading dialog, closes the screen and then shows the
                    // interstitial, all on the main thread.
                    final Runnable r = new Runnable() {
                        public void run() {
                            adDialog.dismiss();
                            onBackPressed();
                            interstitialAd.show();
                        }
                    };
                    // The 2000 ms delay keeps the loading dialog on screen for two seconds before
                    // the ad appears.
                    handler.postDelayed(r, 2000);
                } else {
                    onBackPressed();
                }

            }
        });
        // Draws the preview from the stored settings before any tap, so the screen opens showing
        // the current choice.
        renderPreview();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Stores position plus one, so adapter position 0 is saved as "1" and later resolves to the
     * drawable ticks_c1; the preview is redrawn before the adapter highlight moves.
     */
    private void selectTick(int position) {
        SharedPreferences pref = getSharedPreferences("previewTicks", MODE_PRIVATE);
        pref.edit().putString("ticks", String.valueOf(position + 1)).apply();
        renderPreview();
        ticksAdapter.setSelectedPosition(position);
    }

    @SuppressLint("WrongConstant")
    private void renderPreview() {
        try {
            String previewImageString = "";
            // A stored filterPosition other than -1 means a filtered copy exists, so its path
            // under "myImageFilter" is used instead of "myImage".
            if (getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("filterPosition", -1) != -1) {
                previewImageString = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImageFilter", "noImage");
            } else {
                previewImageString = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImage", "noImage");
            }
            Bitmap myImageBitmap;
            // "noImage" is the default when no path was saved, and selects the bundled
            // first_image.
            if (previewImageString.equals("noImage")) {
                myImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.first_image);
            } else {
                myImageBitmap = BitmapFactory.decodeFile(previewImageString);
            }
            // A saved path that no longer decodes falls back to first_image too.
            if (myImageBitmap == null)
                myImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.first_image);
            // The tick number defaults to 1; a non-numeric value makes parseInt throw, which ends
            // in the catch below.
            int ticks = Integer.parseInt(getSharedPreferences("previewTicks", MODE_PRIVATE).getString("ticks", "1"));

            // "BG" defaults to 2 here. A value above 10, such as 12, takes the bitmap kept in
            // BitmapHolder; 1 to 10, such as 4, decodes backgroundDrawables[3]. Zero or a negative
            // number gives a negative index and lands in the catch.
            int backgroundNumber = Integer.parseInt(getSharedPreferences("previewBG", MODE_PRIVATE).getString("BG", "2"));
            int imgPos =backgroundNumber-1;
            Log.e("data",String.valueOf(backgroundNumber));
            if (backgroundNumber>10){
                backgroundBitmap =  BitmapHolder.bitmap;
            }else {
                backgroundBitmap =  BitmapFactory.decodeResource(getResources(), backgroundDrawables[imgPos]);
            }
            // A non-zero blur progress from ChooseBackground shows a filtered copy; zero shows the
            // background as decoded.
            if (ChooseBackground.blurProgress != 0) {
                Bitmap bm = applyFilter(backgroundBitmap, ChooseBackground.blurProgress);
                clockImage.setImageBitmap(bm);
            }else {
                clockImage.setImageBitmap(backgroundBitmap);
            }
            // Reads "BG" again, here with default 1, to build the watch_bg_ resource name; hand
            // number defaults to 1.
            int bg = Integer.parseInt(getSharedPreferences("previewBG", MODE_PRIVATE).getString("BG", "1"));
            int h = Integer.parseInt(getSharedPreferences("previewHands", MODE_PRIVATE).getString("hands", "1"));
            Bitmap watchBackground = BitmapFactory.decodeResource(getResources(),
                    getResources().getIdentifier("watch_bg_" + bg, "drawable", getPackageName()));
            Bitmap tickBitmap = BitmapFactory.decodeResource(getResources(),
                    getResources().getIdentifier("ticks_c" + ticks, "drawable", getPackageName()));
            Bitmap handBitmap = BitmapFactory.decodeResource(getResources(),
                    getResources().getIdentifier("hands_" + h + "_custom", "drawable", getPackageName()));
            // The user image is stretched to the tick bitmap's size so all three layers cover the
            // same area, e.g. ticks of 600x600 turn any photo into 600x600.
            Bitmap scaledImage = Bitmap.createScaledBitmap(myImageBitmap, tickBitmap.getWidth(), tickBitmap.getHeight(), true);

            // The composite takes its size from the tick bitmap and its pixel config from the
            // background bitmap.
            previewBitmap = Bitmap.createBitmap(tickBitmap.getWidth(), tickBitmap.getHeight(), backgroundBitmap.getConfig());

            Canvas canvas = new Canvas(previewBitmap);

            // Layer order is image, then ticks, then hands on top; the identity matrix draws each
            // from the top-left corner without scaling.
            canvas.drawBitmap(scaledImage, new Matrix(), null);
            canvas.drawBitmap(tickBitmap, new Matrix(), null);
            canvas.drawBitmap(handBitmap, new Matrix(), null);

            previewImage.setImageBitmap(previewBitmap);


            // Only the intermediate bitmaps are recycled; previewBitmap and backgroundBitmap stay
            // alive because views display them, and BitmapHolder may share the background.
            if (watchBackground != null)
                watchBackground.recycle();
            if (scaledImage != null)
                scaledImage.recycle();
            if (tickBitmap != null)
                tickBitmap.recycle();
            if (handBitmap != null)
                handBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ChooseClockTicks.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(ChooseClockTicks.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Maps progress to a filter level by integer division by ten, so 57 gives 5 and anything below
     * 10 gives 0.
     */
    public Bitmap applyFilter(Bitmap orgImage, int progress) {
        BitmapFilterRunner runner = new BitmapFilterRunner(orgImage);
        int filter = (progress / 10);
        runner.applyFilter(filter);
        return runner.getResult();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * True when an active network is connected or connecting; false when there is no active
     * network at all.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Shows a non-cancelable dialog with an animated image on a transparent window; it is kept in
     * adDialog so the delayed runnable can dismiss it.
     */
    public void showAdDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_ad, null);
        builder.setView(dialogLayout);
        builder.setCancelable(false);

        GifView pGif = (GifView) dialogLayout.findViewById(R.id.gifView);
        pGif.setImageResource(R.mipmap.ad);

        adDialog = builder.create();
        adDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        adDialog.show();

    }

    /**
     * Builds the interstitial with the application context and the id from string resources, then
     * starts loading; errors are only logged, so the done button then closes without an ad.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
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

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Requests a new ad after each dismissal so another one can be ready.
                interstitialAd.loadAd();
            }

        };
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }

    /**
     * The banner view is added to banner_container before loading starts; load errors are only
     * logged.
     */
    private void loadBannerAd() {
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        AdListener adListener = new AdListener() {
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

        };

        bannerAd.setAdListener(adListener);
        bannerAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Runs first so the delayed runnable cannot fire after the ad objects below are destroyed.
        handler.removeCallbacksAndMessages(null);
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * When "ADT" is 1, positions after selectedPosition shift down by one and a tap on
     * selectedPosition is ignored: with selectedPosition 0, tapping 3 calls selectTick(2), saving
     * "3". Otherwise the tapped position is used directly.
     */
    class ClockTicksItemListener implements ClockTicksItemCallback {

        @Override
        public void onItemSelected(View v, int position) {
            SharedPreferences nativePrefs = getSharedPreferences("native", Context.MODE_PRIVATE);
            String adt = nativePrefs.getString("ADT", "0");

            if (Integer.parseInt(adt)==1) {

                if (position != selectedPosition) {
                    Log.e("TAG", String.valueOf(position) + " TICK");
                    if (position < selectedPosition) {
                        selectTick(position);
                    } else {
                        selectTick(position - 1);
                    }
                }

            } else {
                selectTick(position);
            }


        }

        @Override
        public void onItemLongPressed(View v, int position) {
        }
    }

    /**
     * Detects item taps with a GestureDetector: onSingleTapUp returns true, so only the up event
     * of a single tap reports onItemSelected for the child under the finger.
     */
    public static class ClockTicksTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ClockTicksItemCallback callback;

        public ClockTicksTouchListener(Context context, final RecyclerView recycler, final ClockTicksItemCallback callback) {
            this.callback = callback;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses resolve the child under the press point the same way and report
                    // onItemLongPressed.
                    View child = recycler.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && callback != null) {
                        callback.onItemLongPressed(child, recycler.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());

            if (child != null && callback != null && gestureDetector.onTouchEvent(e)) {
                callback.onItemSelected(child, rv.getChildPosition(child));
            }
            // Never intercepts, so the recycler keeps handling scrolls and flings itself.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Receives taps and long presses with the item view and its adapter position.
     */
    public interface ClockTicksItemCallback {
        void onItemSelected(View v, int position);

        void onItemLongPressed(View v, int position);
    }
}
