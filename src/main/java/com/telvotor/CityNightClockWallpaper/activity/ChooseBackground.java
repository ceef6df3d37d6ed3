/*
 * Lets the user pick a watch-face background from ten built-in drawables or from their own cropped
 * photo, and previews the result. Tapping a list item stores the choice as a string under "BG" in
 * the "previewBG" preferences, and updatePreview reads it back to set sourceBitmap and redraw the
 * composite preview of the user image, ticks and hands. Position 0 instead starts a chain:
 * pickImage, then onActivityResult copies the picked image to tempPhotoFile, then cropImage, then
 * the crop result is stored as selection "11". The seek bar blurs sourceBitmap, so updatePreview
 * or the crop result must have set it first. Facebook banner and interstitial ads surround the
 * flow, and the done button may show the interstitial after a two-second dialog.
 */
package com.telvotor.CityNightClockWallpaper.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.telvotor.CityNightClockWallpaper.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lal.adhish.gifprogressbar.GifView;

import unnamed.BackgroundAdapter;
import unnamed.BitmapFilterRunner;
import unnamed.BitmapHolder;

public class ChooseBackground extends Activity {
    BackgroundAdapter backgroundAdapter;
    RecyclerView backgroundList;
    ImageView previewImage;
    /**
     * Composite of the user image, ticks and hands, rebuilt as a new 500x500 bitmap on every
     * updatePreview call.
     */
    Bitmap previewBitmap;
    ImageView backgroundImage;
    ImageView doneButton;
    ImageView backButton;
    /**
     * Where a picked image is copied before cropping; onCreate chooses external storage when it is
     * mounted, else the app's files directory.
     */
    File tempPhotoFile;
    public static RelativeLayout blurLayout;
    /**
     * Last seek bar value, held in a static field rather than on this instance.
     */
    public static int blurProgress;

    SeekBar blurSeekBar;

    /**
     * Starts at 0 and is compared with tapped positions only on the "ADT" == 1 path of
     * BackgroundSelectionHandler.
     */
    int currentPosition = 0;
    LinearLayout bannerBottom;
    private com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * Runs the delayed close after the loading dialog; onDestroy drops it while still pending.
     */
    Handler handler = new Handler();
    private AdView bannerAd;

    AlertDialog adDialog;

    /**
     * Indexed by the stored "BG" value minus 1, so stored values 1 to 10 map here; 11 marks the
     * cropped custom image.
     */
    int[] backgroundResIds = {
            R.drawable.watch_bg_1,
            R.drawable.watch_bg_2,
            R.drawable.watch_bg_3,
            R.drawable.watch_bg_4,
            R.drawable.watch_bg_5,
            R.drawable.watch_bg_6,
            R.drawable.watch_bg_7,
            R.drawable.watch_bg_8,
            R.drawable.watch_bg_9,
            R.drawable.watch_bg_10,
    };

    /**
     * The back button, and the done button with or without the ad, all close the screen through
     * this method.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();

    }

    /**
     * List position 0 opens the image picker. Any other position is stored as position + 1, and
     * updatePreview reads that back as backgroundResIds[stored - 1]. So position 1 stores "2" and
     * shows watch_bg_2, its thumbnail, and position 9 stores "10" and shows watch_bg_10.
     */
    private void selectBackground(int position) {
        if (position == 0) {
            pickImage();
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("previewBG", Context.MODE_PRIVATE);
            sharedPreferences.edit().putString("BG", String.valueOf(position + 1)).apply();
            updatePreview();
            backgroundAdapter.setSelectedPosition(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_background);
        bannerBottom = (LinearLayout) findViewById(R.id.baannnerbottom);
        // The banner is only built and loaded when a network is connected or connecting; otherwise
        // its container is hidden.
        if (isNetworkAvailable()) {
            loadBannerAd();
            bannerBottom.setVisibility(View.VISIBLE);
        } else
            bannerBottom.setVisibility(View.GONE);


        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        else
            tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
        loadInterstitialAd();
        previewImage = (ImageView) findViewById(R.id.imgPreviewBG);
        backgroundAdapter = new BackgroundAdapter(this);
        backgroundList = (RecyclerView) findViewById(R.id.background);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        backgroundList.setLayoutManager(layoutManager);
        backgroundList.setAdapter(backgroundAdapter);
        // Taps on list items reach BackgroundSelectionHandler, which can shift the position before
        // selectBackground sees it.
        backgroundList.addOnItemTouchListener(new RecyclerItemTouchListener(getApplicationContext(), backgroundList, new BackgroundSelectionHandler()));
        backgroundImage = (ImageView) findViewById(R.id.imgBG);
        doneButton = (ImageView) findViewById(R.id.iv_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With a loaded interstitial the user sees the ad dialog for 2000 ms; with none
                // the screen closes at once.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    showAdDialog();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // The dialog is dismissed before the activity finishes, and the
                            // interstitial is shown after finish is requested, from the
                            // application context it was built with.
                            adDialog.dismiss();
                            onBackPressed();
                            interstitialAd.show();
                        }
                    }, 2000);

                } else
                    onBackPressed();
            }


        });
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Needs backgroundImage and previewImage found above, and must run before the seek bar
        // listener can fire because it sets sourceBitmap, which that listener blurs.
        updatePreview();
        blurLayout = (RelativeLayout) findViewById(R.id.ll_blurbg);
        blurSeekBar = (SeekBar) findViewById(R.id.seek_blurbg);
        blurSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Each change re-blurs the unblurred sourceBitmap instead of the image on
                        // screen, so moving the bar back lowers the blur.
                        blurProgress = progress;
                        Bitmap bitmap = blurBitmap(sourceBitmap, progress);
                        backgroundImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
    }

    private void pickImage() {
        // Request code 2 brings the result back to the first case of onActivityResult.
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or crop leaves everything unchanged.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 2:
                try {
                    // The picked content is copied to tempPhotoFile so CropActivity can be given a
                    // plain file path; any failure here is only printed and cropping is skipped.
                    final InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    final FileOutputStream fileOutputStream = new FileOutputStream(this.tempPhotoFile);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    // Runs only after both streams are closed, so the whole image is on disk
                    // before CropActivity reads the file.
                    cropImage();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                // Request code 9 is the crop result; the cropped bitmap is read from
                // CropActivity's static field and kept in BitmapHolder, where updatePreview finds
                // it for positions above 10.
                BitmapHolder.bitmap = CropActivity.croppedImage;
                sourceBitmap = BitmapHolder.bitmap;

                SharedPreferences sharedPreferences = getSharedPreferences("previewBG", Context.MODE_PRIVATE);
                // "11" is above the ten built-in entries, so a later updatePreview takes
                // BitmapHolder.bitmap instead of indexing backgroundResIds.
                sharedPreferences.edit().putString("BG", "11").apply();
                Bitmap croppedImage = CropActivity.croppedImage;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 JPEG, then Base64, lets the image be stored as a string under
                // "image_data" in the default preferences.
                croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] byteArrayImage = baos.toByteArray();

                String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

                SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(this).edit();
                preferences.putString("image_data", encodedImage);

                // commit writes synchronously, unlike the apply calls used for the "BG" keys.
                preferences.commit();

                // Shows the cropped image directly without calling updatePreview.
                backgroundImage.setImageBitmap(sourceBitmap);
                break;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read; it
     * closes neither stream, so callers must.
     */
    public static void copyStream(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        final byte[] bytes = new byte[1024];
        while (true) {
            final int read = inputStream.read(bytes);
            if (read == -1) {
                break;
            }
            outputStream.write(bytes, 0, read);
        }
    }

    private void cropImage() {
        final Intent intent = new Intent(this, CropActivity.class);
        // CropActivity receives the temp file's absolute path under "image-path".
        intent.putExtra("image-path", this.tempPhotoFile.getAbsolutePath());
        startActivityForResult(intent, 9);
    }

    /**
     * Unblurred background currently shown, set by updatePreview and by the crop result and read
     * by the seek bar listener.
     */
    Bitmap sourceBitmap;

    private void updatePreview() {

        String imagePath = "";
        Bitmap myImageBitmap = null;
        // A filterPosition other than -1 means a filtered image path under "myImageFilter" is used
        // instead of the plain "myImage" path.
        int filterPosition = getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getInt("filterPosition", -1);
        if (filterPosition != -1) {
            try {
                imagePath = getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getString("myImageFilter", "noImage");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                imagePath = getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getString("myImage", "noImage");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // "noImage" is the default of both lookups, so with neither key saved the preview uses the
        // first_image drawable.
        if (imagePath.equals("noImage")) {
            try {
                myImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.first_image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                myImageBitmap = BitmapFactory.decodeFile(imagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A saved path that no longer decodes falls back to first_image too.
        if (myImageBitmap == null)
            myImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.first_image);

        SharedPreferences sharedPreferences = getSharedPreferences("previewBG", Context.MODE_PRIVATE);
        // With no "BG" saved the default "2" gives index 1, so watch_bg_2 is shown.
        int position = Integer.parseInt(sharedPreferences.getString("BG", "2"));
        int index = position - 1;
        // Positions above the built-in backgrounds use the cropped custom image
        if (position > 10)
            sourceBitmap = BitmapHolder.bitmap;
        else
            sourceBitmap = BitmapFactory.decodeResource(getResources(), backgroundResIds[index]);
        backgroundImage.setImageBitmap(sourceBitmap);

        sharedPreferences = getSharedPreferences("previewTicks", Context.MODE_PRIVATE);
        int ticksPosition = Integer.parseInt(sharedPreferences.getString("ticks", "1"));
        sharedPreferences = getSharedPreferences("previewHands", Context.MODE_PRIVATE);
        int handsPosition = Integer.parseInt(sharedPreferences.getString("hands", "1"));
        // Drawables are looked up by name, so stored ticks "1" and hands "1" load ticks_c1 and
        // hands_1_custom.
        int resId = getResources().getIdentifier("ticks_c" + ticksPosition, "drawable", getPackageName());
        Bitmap ticks = BitmapFactory.decodeResource(getResources(), resId);
        resId = getResources().getIdentifier("hands_" + handsPosition + "_custom", "drawable", getPackageName());
        Bitmap hands = BitmapFactory.decodeResource(getResources(), resId);
        // The user image is scaled to the ticks bitmap's size so all three layers line up from the
        // top-left corner.
        Bitmap scaledImage = Bitmap.createScaledBitmap(myImageBitmap, ticks.getWidth(), ticks.getHeight(), true);
        // Drawing order is image, then ticks, then hands, so each later layer sits on top of the
        // earlier ones.
        previewBitmap = Bitmap.createBitmap(500, 500, ticks.getConfig());
        Canvas canvas = new Canvas(previewBitmap);
        canvas.drawBitmap(scaledImage, new Matrix(), null);
        canvas.drawBitmap(ticks, new Matrix(), null);
        canvas.drawBitmap(hands, new Matrix(), null);
        previewImage.setImageBitmap(previewBitmap);
        // The three source bitmaps can be recycled because their pixels were already drawn into
        // previewBitmap.
        scaledImage.recycle();
        ticks.recycle();
        hands.recycle();
    }

    /**
     * Integer division maps the progress to filter steps, so progress 0 to 9 gives 0 and progress
     * 25 gives 2.
     */
    public Bitmap blurBitmap(Bitmap bitmap, int progress) {
        BitmapFilterRunner runner = new BitmapFilterRunner(bitmap);
        runner.applyFilter(progress / 10);
        return runner.getResult();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts a connection that is still connecting as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Non-cancelable loading dialog with an animated image, kept in adDialog so the delayed
     * runnable in onCreate can dismiss it.
     */
    public void showAdDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ChooseBackground.this);
        View layoutView = getLayoutInflater().inflate(R.layout.dialog_ad, null);
        dialogBuilder.setView(layoutView);
        dialogBuilder.setCancelable(false);
        GifView gifView = (GifView) layoutView.findViewById(R.id.gifView);
        gifView.setImageResource(R.mipmap.ad);
        adDialog = dialogBuilder.create();
        adDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        adDialog.show();

    }

    private void loadInterstitialAd() {
        interstitialAd = new com.facebook.ads.InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // After the ad is closed a new one is requested, so a later done tap can show an
                // ad again; load errors are only logged.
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

    private void loadBannerAd() {
        // The banner is created with the application context and added to banner_container before
        // its listener is set and the load starts.
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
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
        });
        bannerAd.loadAd();
    }


    @Override
    protected void onDestroy() {
        // Ads are destroyed only if they were created; bannerAd stays null when onCreate found no
        // network.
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
     * Turns touches on RecyclerView rows into item-selected and long-press callbacks without
     * consuming the touch.
     */
    public static class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

        private ChooseClockTicks.ClockTicksItemCallback listener;
        private GestureDetector gestureDetector;

        public RecyclerItemTouchListener(final Context context, final RecyclerView recyclerView, final ChooseClockTicks.ClockTicksItemCallback listener) {
            this.listener = listener;
            // onSingleTapUp returning true makes the detector report a completed tap, which
            // onInterceptTouchEvent uses to select the row under the finger.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (childView != null && listener != null) {
                        listener.onItemLongPressed(childView, recyclerView.getChildPosition(childView));
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent  e) {
            View childView = rv.findChildViewUnder(e.getX(),e.getY());
            if (childView != null && listener != null
                    && gestureDetector.onTouchEvent(e)) {
                listener.onItemSelected(childView,rv.getChildPosition(childView));
            }
            // Returning false never intercepts, so scrolling and the rows' own handling still
            // work.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv,MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }


    /**
     * With the "ADT" value in the "native" preferences not equal to 1, the tapped position passes
     * straight to selectBackground.
     */
    class BackgroundSelectionHandler implements ChooseClockTicks.ClockTicksItemCallback {

        @Override
        public void onItemSelected(View view,int position) {
            if (Integer.parseInt(getSharedPreferences("native", Context.MODE_PRIVATE)
                    .getString("ADT", "0")) != 1) {
                selectBackground(position);
            } else {
                // On the "ADT" == 1 path, a tap at currentPosition is ignored, lower positions
                // pass unchanged and higher ones shift down by one; with currentPosition 0,
                // tapping 0 does nothing and tapping 3 selects 2.
                if (position != currentPosition) {
                    Log.e("TAG", String.valueOf(position) + " TICK");
                    if (position < currentPosition)
                        selectBackground(position);
                    else
                        selectBackground(position - 1);
                }
            }
        }

        @Override
        public void onItemLongPressed(View view,int position) {
            // long tap
        }
    }
}
