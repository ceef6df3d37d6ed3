/*
 * Lets the user pick a clock hand style from a horizontal strip and shows the clock preview with
 * that choice, saving it as a 1-based string under "hands" in the "previewHands" preferences. A
 * tap is detected by HandsTouchListener and passed to HandsItemListener, which may shift the
 * position by the "ADH" flag and calls selectHand. selectHand saves the value and calls
 * renderPreview, which rebuilds the background view and the composite from shared preferences plus
 * static state in ChooseBackground and BitmapHolder. The done button closes the screen, first with
 * a 2 second loading dialog and an interstitial when one is loaded; onDestroy releases the
 * callback and ad objects.
 */
package com.telvotor.CityNightClockWallpaper.activity;

import android.app.Activity;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import unnamed.HandsPreviewAdapter;

//this class created for select hands
public class ChooseHands extends Activity {
    RecyclerView handsRecycler;
    ImageView previewImage;
    ImageView doneButton;
    Bitmap previewBitmap;
    HandsPreviewAdapter handsAdapter;
    ImageView handsImage;
    AlertDialog adDialog;
    /**
     * Only compared with tapped positions when "ADH" equals 1; this class never reassigns it, so
     * it stays 0 here.
     */
    int selectedPosition = 0;
    /**
     * Background number minus one indexes this array, e.g. "BG" of "5" decodes watch_bg_5 at index
     * 4; numbers above 10 use BitmapHolder instead.
     */
    int[] backgroundDrawables = {R.drawable.watch_bg_1, R.drawable.watch_bg_2, R.drawable.watch_bg_3, R.drawable.watch_bg_4,
            R.drawable.watch_bg_5, R.drawable.watch_bg_6, R.drawable.watch_bg_7, R.drawable.watch_bg_8, R.drawable.watch_bg_9, R.drawable.watch_bg_10};
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Runs the delayed close after the loading dialog; onDestroy drops it while still pending.
     */
    Handler handler = new Handler();
    LinearLayout bannerBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_hands);
        bannerBottom = (LinearLayout)findViewById(R.id.baannnerbottom);

        // The banner is requested and its container shown only with a connected or connecting
        // network; the interstitial is requested regardless.
        if (isOnline()) {
            loadBannerAd(); // load facebook banner ad
            bannerBottom.setVisibility(View.VISIBLE);
        }else {
            bannerBottom.setVisibility(View.GONE);
        }
        loadInterstitialAd(); // load interstitial ad

        handsImage=(ImageView)findViewById(R.id.imghands);
        // Resets "ADH" to "0" on each creation, so tapped positions start out passing straight to
        // selectHand.
        SharedPreferences nativePrefs = getSharedPreferences("native", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = nativePrefs.edit();
        editor.putString("ADH", "0").apply();

        handsAdapter = new HandsPreviewAdapter(this);
        handsRecycler = (RecyclerView) findViewById(R.id.recyclerChooseHands);

        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        handsRecycler.setLayoutManager(llm);
        handsRecycler.setAdapter(handsAdapter);
        // HandsItemListener gets this activity explicitly and calls selectHand and
        // selectedPosition through it.
        handsRecycler.addOnItemTouchListener(new HandsTouchListener(getApplicationContext(), handsRecycler, new HandsItemListener(this)));

        previewImage = (ImageView) findViewById(R.id.imgPreviewHands);
        doneButton = (ImageView) findViewById(R.id.iv_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a fully loaded interstitial triggers the dialog and delay; otherwise the
                // screen closes immediately.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    showAdDialog();

                    // After the delay it dismisses the dialog, closes the screen, then shows the
                    // interstitial.
                    final Runnable r = new Runnable() {
                        public void run() {
                            adDialog.dismiss();
                            onBackPressed();
                            interstitialAd.show();
                        }
                    };

                    // Two seconds of loading dialog before the runnable above runs.
                    handler.postDelayed(r, 2000);

                } else {
                    onBackPressed();
                }

            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Draws the preview from the saved settings once all views are bound, so the screen opens
        // with the current choice.
        renderPreview();
    }

    /**
     * Saves position plus one, so position 2 is stored as "3" and later resolves to the drawable
     * hands_3_custom; the adapter highlight moves after the preview is redrawn.
     */
    private void selectHand(int position) {
        SharedPreferences pref = getSharedPreferences("previewHands", MODE_PRIVATE);
        pref.edit().putString("hands", String.valueOf(position + 1)).apply();
        renderPreview();
        handsAdapter.setSelectedPosition(position);
    }

    /**
     * Unlike the ticks screen, each decode step catches its own exceptions and there is no outer
     * catch, so failures in the later parsing and compositing reach the caller.
     */
    private void renderPreview() {
        String previewImageString = "";

        // A filterPosition other than -1 means the filtered image path under "myImageFilter" is
        // used.
        if (getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("filterPosition", -1) != -1) {
            try {
                previewImageString = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImageFilter", "noImage");
            } catch (Exception e) {
                e.printStackTrace();
                previewImageString = null;
            }
        } else {
            try {
                previewImageString = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImage", "noImage");
            } catch (Exception e) {
                e.printStackTrace();
                previewImageString = null;
            }
        }

        Bitmap myImageBitmap;
        // "noImage" is the default when nothing was saved, and selects the bundled first_image.
        if (previewImageString.equals("noImage")) {
            try {
                myImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.first_image);
            } catch (Exception e) {
                e.printStackTrace();
                myImageBitmap = null;
            }
        } else {
            try {
                myImageBitmap = BitmapFactory.decodeFile(previewImageString);
            } catch (Exception e) {
                e.printStackTrace();
                myImageBitmap = null;
            }
        }
        // A saved path that no longer decodes falls back to first_image too.
        if (myImageBitmap == null)
            myImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.first_image);
        // "BG" defaults to 2, and the same number also builds the watch_bg_ name below; a value
        // above 10, e.g. 11, takes BitmapHolder.bitmap.
        int backgroundNumber = Integer.parseInt(getSharedPreferences("previewBG", MODE_PRIVATE).getString("BG", "2"));

        int imgPos =backgroundNumber-1;
        Bitmap backgroundBitmap;
        if (backgroundNumber>10){
            backgroundBitmap =  BitmapHolder.bitmap;
        }else {
            backgroundBitmap =  BitmapFactory.decodeResource(getResources(), backgroundDrawables[imgPos]);
        }
        // A non-zero blur progress from ChooseBackground shows a filtered copy in handsImage; zero
        // shows the background unchanged.
        if (ChooseBackground.blurProgress != 0) {
            Bitmap bm = applyFilter(backgroundBitmap, ChooseBackground.blurProgress);
            handsImage.setImageBitmap(bm);
        }else {
            handsImage.setImageBitmap(backgroundBitmap);
        }

        // Tick and hand numbers both default to 1 and are turned into drawable names such as
        // ticks_c1 and hands_1_custom.
        int t = Integer.parseInt(getSharedPreferences("previewTicks", MODE_PRIVATE).getString("ticks", "1"));
        int h = Integer.parseInt(getSharedPreferences("previewHands", MODE_PRIVATE).getString("hands", "1"));

        // decoded but not drawn
        BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("watch_bg_" + backgroundNumber, "drawable", getPackageName()));
        Bitmap tickBitmap = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("ticks_c" + t, "drawable", getPackageName()));
        Bitmap handBitmap = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("hands_" + h + "_custom", "drawable", getPackageName()));
        // Stretches the user image to the tick bitmap's size so every layer covers the same area.
        Bitmap scaledImage = Bitmap.createScaledBitmap(myImageBitmap, tickBitmap.getWidth(), tickBitmap.getHeight(), true);

        // The composite takes size and pixel config from the tick bitmap.
        previewBitmap = Bitmap.createBitmap(tickBitmap.getWidth(), tickBitmap.getHeight(), tickBitmap.getConfig());
        Canvas canvas = new Canvas(previewBitmap);
        // Drawn bottom to top as image, ticks, hands, each from the top-left corner with no
        // scaling.
        canvas.drawBitmap(scaledImage, new Matrix(), null);
        canvas.drawBitmap(tickBitmap, new Matrix(), null);
        canvas.drawBitmap(handBitmap, new Matrix(), null);

        previewImage.setImageBitmap(previewBitmap);
        // Frees only the intermediate layers; previewBitmap, the user image and the displayed
        // background are left alive.
        scaledImage.recycle();
        tickBitmap.recycle();
        handBitmap.recycle();
    }

    /**
     * Integer division turns progress into a filter level: 35 gives 3 and values under 10 give 0.
     */
    public Bitmap applyFilter(Bitmap orgImage, int progress) {
        BitmapFilterRunner runner = new BitmapFilterRunner(orgImage);
        int filter = (progress / 10);
        runner.applyFilter(filter);
        return runner.getResult();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();

    }

    /**
     * True only when an active network exists and is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * The non-cancelable dialog is kept in adDialog so the delayed runnable can dismiss it; its
     * window is made transparent around the animated image.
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
     * Loads the interstitial with the application context and the string resource id; errors are
     * only logged, leaving isAdLoaded false so done closes at once.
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
                // Starts loading a fresh ad after each dismissal.
                interstitialAd.loadAd();
            }

        };
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }

    /**
     * Adds the banner to banner_container before loading; failures are only logged.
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
        // Pending delayed work is dropped first; here the superclass call runs before the ad
        // objects are destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    /**
     * When "ADH" is 1, taps after selectedPosition are shifted down by one and a tap on
     * selectedPosition is ignored: with selectedPosition 0, tapping 4 calls selectHand(3), storing
     * "4". Otherwise the position goes straight to selectHand. Exceptions from selectHand are
     * printed and the tap is dropped.
     */
    class HandsItemListener implements HandsItemCallback {
        final ChooseHands activity;

        HandsItemListener(ChooseHands activity) {
            this.activity = activity;
        }

        @Override
        public void onItemSelected(View v, int position) {

            SharedPreferences nativePrefs = activity.getSharedPreferences("native", Context.MODE_PRIVATE);
            String adh = nativePrefs.getString("ADH", "0");

            if (Integer.parseInt(adh) == 1) {

                if (position != activity.selectedPosition) {
                    try {
                        Log.e("TAG", String.valueOf(position) + " HANDS");
                        if (position < activity.selectedPosition) {
                            try {
                                activity.selectHand(position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                activity.selectHand(position - 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                try {
                    activity.selectHand(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onItemLongPressed(View v, int position) {

        }
    }


    /**
     * A GestureDetector whose onSingleTapUp returns true makes onTouchEvent true only on a tap's
     * up event, which then reports onItemSelected for the child under the finger.
     */
    public static class HandsTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private HandsItemCallback callback;

        public HandsTouchListener(Context context, final RecyclerView recycler, final HandsItemCallback callback) {
            this.callback = callback;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses find the child under the press point and report it, catching
                    // any callback exception.
                    View child = recycler.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && callback != null) {
                        try {
                            callback.onItemLongPressed(child, recycler.getChildPosition(child));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());

            if (child != null && callback != null && gestureDetector.onTouchEvent(e)) {
                try {
                    callback.onItemSelected(child, rv.getChildPosition(child));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // Returning false leaves every event to the recycler, so scrolling still works.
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
     * Receives the tapped or long-pressed item view and its adapter position.
     */
    public interface HandsItemCallback {
        void onItemSelected(View v, int position);

        void onItemLongPressed(View v, int position);
    }
}
