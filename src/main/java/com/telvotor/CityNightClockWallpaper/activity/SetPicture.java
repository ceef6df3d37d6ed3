/*
 * Builds the editor where the user fits a photo into a masked clock-face preview, then writes the
 * result to the MY_PREF preferences for other screens to read. At startup LoadBackgroundTask
 * decodes the saved original photo, or a default drawable, and composes the background, ticks and
 * hands. It then sets up the TouchImageView with the mask, the stored filter and the stored
 * matrix. Gallery and camera images go through tempPhotoFile to CropActivity, and the cropped
 * bitmap becomes currentBitmap, which BitmapSaveTask saves as the new original. Filters render
 * from currentBitmap, and the chosen index is persisted as filterPosition. Leaving through back or
 * done saves the masked composite and the matrix string before finishing.
 */
package com.telvotor.CityNightClockWallpaper.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.telvotor.CityNightClockWallpaper.HorizontalListView;
import com.telvotor.CityNightClockWallpaper.R;
import com.telvotor.CityNightClockWallpaper.TouchImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import lal.adhish.gifprogressbar.GifView;

import unnamed.ValueHolder;
import unnamed.BitmapHolder;
import unnamed.OnItemSelectedListener;
import unnamed.FilterAdapter;
import unnamed.BitmapSaver;
import unnamed.ThemeAdapter;
import unnamed.BitmapFilterRunner;
import unnamed.FilterRenderer;
import unnamed.NoneFilter;
import unnamed.IntensityFilter;
import unnamed.InvertFilter;
import unnamed.ColorMatrixFilter;
import unnamed.ImageFilter;
import unnamed.SepiaFilter;
import unnamed.VintageFilter;
import unnamed.GrayFilter;
import unnamed.SharpenFilter;
import unnamed.NegativeFilter;
import unnamed.ContrastFilter;
import unnamed.PosterizeFilter;
import unnamed.BlurFilter;

public class SetPicture extends Activity implements View.OnClickListener, OnItemSelectedListener {
    private static String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static int permissionRequestCode;
    /**
     * The working photo before any filter, already flipped when mirrored is set. Every filter
     * render and saved composite starts from it.
     */
    Bitmap currentBitmap;
    FilterAdapter filterAdapter;
    RecyclerView filterList;
    RelativeLayout filterHolder;
    ImageView previewImage;
    /**
     * Set from the mask bitmap's width in showResult, so the TouchImageView takes the mask's size.
     */
    int previewWidth;
    private InterstitialAd interstitialAd;
    /**
     * Runs the delayed close after the loading dialog; onDestroy drops it while still pending.
     */
    Handler handler = new Handler();
    private AdView bannerAd;
    LinearLayout bannerBottom;
    /**
     * The mask's height. showResult also slides the filter panel down by this many pixels.
     */
    int previewHeight;
    /**
     * Shared by the load and filter tasks. It cannot be cancelled, so only task callbacks and
     * onDestroy dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * One target for both the gallery copy and the camera output, and the path handed to
     * CropActivity. Each new pick or capture overwrites the same file.
     */
    File tempPhotoFile;
    TouchImageView touchImage;
    /**
     * Indexed by the background number minus one, so background 1 maps to index 0 and background
     * 10 to index 9. Numbers above 10 use BitmapHolder.bitmap instead.
     */
    int[] backgroundResIds = new int[]{R.drawable.watch_bg_1, R.drawable.watch_bg_2, R.drawable.watch_bg_3, R.drawable.watch_bg_4, R.drawable.watch_bg_5, R.drawable.watch_bg_6, R.drawable.watch_bg_7, R.drawable.watch_bg_8, R.drawable.watch_bg_9, R.drawable.watch_bg_10};
    private ArrayList<ImageFilter> filters;
    /**
     * Read from preferences in initViews. They stay 0 when the keys are absent.
     */
    private int screenHeight = 0;
    private int screenWidth = 0;
    /**
     * Index into filters, where -1 means none chosen yet. showResult sets it to the stored
     * position, or to 0 when no position is stored.
     */
    private int selectedFilter = -1;
    /**
     * Persisted under MIRRORED. The flip is recorded only by this flag and not in the saved file,
     * so each load flips the decoded original again.
     */
    private boolean mirrored = false;
    private RelativeLayout rootLayout;
    AlertDialog adDialog;
    private HorizontalListView templateList;
    private ThemeAdapter themeAdapter;
    LinearLayout templateHolder;
    /**
     * Drawable ids for the template list. A clicked position decodes the drawable at that index.
     */
    ArrayList<ValueHolder> templates;
    /**
     * Decoded in the background load. Its size fixes both the preview size and the saved composite
     * size, so onBackPressed needs it loaded first.
     */
    Bitmap maskBitmap;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_picture);
        // The interstitial is created and loaded whatever the network state. Only the banner
        // depends on isNetworkAvailable.
        initInterstitialAd();
        bannerBottom = (LinearLayout) findViewById(R.id.baannnerbottom);
        if (isNetworkAvailable()) {
            initBannerAd();
            bannerBottom.setVisibility(View.VISIBLE);
        } else {
            bannerBottom.setVisibility(View.GONE);
        }
        // Uses external storage when it is mounted. Otherwise the temp file goes to the app's
        // internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            this.tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            this.tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
        }
        initViews();
    }

    /**
     * Returns true when the active network is connected or still connecting. No active network,
     * meaning a null NetworkInfo, gives false.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }


    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        this.touchImage = (TouchImageView) findViewById(R.id.imgRDS);
        this.rootLayout = (RelativeLayout) findViewById(R.id.activity_set_picture);
        this.filterHolder = (RelativeLayout) findViewById(R.id.relativeFilterHolder);
        this.previewImage = (ImageView) findViewById(R.id.imgPreview);
        this.filterAdapter = new FilterAdapter(this, this);
        this.filterList = (RecyclerView) findViewById(R.id.recyclerFilter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.filterList.setLayoutManager(layoutManager);
        this.filterList.setAdapter(this.filterAdapter);
        this.screenWidth = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("SCREEN_WIDTH", 0);
        this.screenHeight = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("SCREEN_HEIGHT", 0);
        this.mirrored = getSharedPreferences("MY_PREF", MODE_PRIVATE).getBoolean("MIRRORED", false);
        // loadPreview runs before initFilters, and this still works. The task's onPostExecute,
        // which reads filters, is posted to the main thread, so it runs only after this method and
        // onCreate have returned.
        loadPreview();
        initFilters();
        findViewById(R.id.iv_done).setOnClickListener(this);
        findViewById(R.id.imgMirror).setOnClickListener(this);
        findViewById(R.id.imgbackground).setOnClickListener(this);
        findViewById(R.id.imgFilters).setOnClickListener(this);
        findViewById(R.id.imgGallery).setOnClickListener(this);
        findViewById(R.id.imgCamera).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        templateHolder = (LinearLayout) findViewById(R.id.lltemplete);
        initTemplates();
    }

    /**
     * Integer division turns blurVal into the runner's level: 25 gives 2, and any value from 0 to
     * 9 gives 0.
     */
    public Bitmap filterBitmap(Bitmap myBitmap, int blurVal) {
        BitmapFilterRunner runner = new BitmapFilterRunner(myBitmap);
        runner.applyFilter(blurVal / 10);
        return runner.getResult();
    }

    /**
     * Order matters here: a stored filterPosition is an index into this list of 21 filters.
     * Inserting or reordering entries changes which filter a saved position selects.
     */
    private void initFilters() {
        this.filters = new ArrayList<>();
        this.filters.add(new ImageFilter());
        this.filters.add(new SepiaFilter());
        this.filters.add(new NegativeFilter());
        this.filters.add(new VintageFilter());
        this.filters.add(new ContrastFilter(1.0f));
        this.filters.add(new GrayFilter());
        this.filters.add(new IntensityFilter(3.0f));
        this.filters.add(new BlurFilter());
        this.filters.add(new InvertFilter());
        this.filters.add(new SharpenFilter());
        this.filters.add(new PosterizeFilter());
        this.filters.add(new ColorMatrixFilter(0.44f, 0.43f, 0.62f, 0.87f, 0.97f, 0.79f));
        this.filters.add(new ColorMatrixFilter(0.69f, 0.0f, 0.09f, 0.31f, 1.0f, 0.22f));
        this.filters.add(new ColorMatrixFilter(0.0f, 0.26f, 0.8f, 1.0f, 1.0f, 0.25f));
        this.filters.add(new ColorMatrixFilter(0.65f, 0.0f, 0.52f, 1.0f, 1.0f, 0.25f));
        this.filters.add(new ColorMatrixFilter(0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.4f));
        this.filters.add(new ColorMatrixFilter(0.0f, 0.0f, 0.0f, 0.0f, 0.98f, 1.0f));
        this.filters.add(new ColorMatrixFilter(0.0f, 0.0f, 0.0f, 1.0f, 0.36f, 0.97f));
        this.filters.add(new ColorMatrixFilter(0.12f, 1.0f, 0.0f, 0.26f, 0.01f, 0.57f));
        this.filters.add(new ColorMatrixFilter(1.0f, 0.28f, 0.0f, 0.26f, 0.01f, 0.57f));
        this.filters.add(new NoneFilter());
    }


    /**
     * Each call starts a new LoadBackgroundTask, which reloads the original from preferences and
     * rebuilds the whole preview.
     */
    private void loadPreview() {
        new LoadBackgroundTask().execute();
    }

    /**
     * Picks the factor that makes the image cover the target. When both sides are larger, or both
     * smaller, it takes the larger of the two ratios: 2000x4000 against 1080x1920 gives max(0.54,
     * 0.48) = 0.54, and 500x1000 gives max(2.16, 1.92) = 2.16. When only one side is larger, it
     * scales by the other side: 1000x2000 against 1080x1920 gives 1080/1000 = 1.08. Equal sizes
     * give 1.0, and targets of 0 give 0.0.
     */
    private float scaleRatio(int width, int height, int targetWidth, int targetHeight) {
        if (width >= targetWidth && height >= targetHeight) {
            return Math.max(((float) targetWidth) / ((float) width), ((float) targetHeight) / ((float) height));
        }
        if (width <= targetWidth && height <= targetHeight) {
            return Math.max(((float) targetWidth) / ((float) width), ((float) targetHeight) / ((float) height));
        }
        if (width > targetWidth && height <= targetHeight) {
            return ((float) targetHeight) / ((float) height);
        }
        if (height > targetHeight && width <= targetWidth) {
            return ((float) targetWidth) / ((float) width);
        }
        return 1.0f;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgFilters:
                // Slides the filter panel back to its resting place. showResult moves it down by
                // previewHeight. The template panel, which imgbackground shows in its place, hides.
                this.templateHolder.setVisibility(View.GONE);
                this.filterHolder.setVisibility(View.VISIBLE);
                this.filterHolder.animate().translationY(0.0f);
                return;
            case R.id.imgMirror:
                // The -1 x scale flips the bitmap horizontally, and createBitmap returns a new
                // bitmap of the same size.
                Matrix mat = new Matrix();
                mat.preScale(-1.0f, 1.0f);
                this.currentBitmap = Bitmap.createBitmap(this.currentBitmap, 0, 0, this.currentBitmap.getWidth(), this.currentBitmap.getHeight(), mat, true);
                // With a filter chosen, the flipped photo is rendered through that filter again.
                // currentBitmap itself stays unfiltered.
                if (this.selectedFilter != -1) {
                    FilterRenderer renderer = new FilterRenderer(this);
                    renderer.setSource(this.currentBitmap);
                    renderer.setFilter(this.filters.get(this.selectedFilter));
                    this.touchImage.setImageBitmap(Bitmap.createBitmap(renderer.render(), 0, 0, this.currentBitmap.getWidth(), this.currentBitmap.getHeight(), new Matrix(), true));
                } else {
                    this.touchImage.setImageBitmap(this.currentBitmap);
                }
                // Toggling the flag means a second tap restores both the orientation and the
                // stored value.
                this.mirrored = !this.mirrored;
                getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putBoolean("MIRRORED", this.mirrored).apply();
                return;
            case R.id.imgbackground:
                // Shows the template panel in place of the filter panel.
                this.filterHolder.setVisibility(View.GONE);
                this.templateHolder.setVisibility(View.VISIBLE);
                return;
            case R.id.imgGallery:
                // Request 2 returns a content URI, which onActivityResult copies into
                // tempPhotoFile before cropping.
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, 2);
                return;
            case R.id.imgCamera:
                // The camera writes the photo to tempPhotoFile, which request 3 then crops.
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The URI comes from the FileProvider registered under the package name plus
                // ".provider". The write grant lets the camera app write to that URI.
                capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", this.tempPhotoFile));
                capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(capture, 3);
                return;

            case R.id.iv_back:
                onBackPressed();
                return;
            case R.id.iv_done:
                // If an interstitial is ready, a loading dialog shows for 3000 ms. After that the
                // activity saves and finishes through onBackPressed, and the ad is shown. Without
                // a ready ad, it saves and finishes at once.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    showAdDialog();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adDialog.dismiss();
                            SetPicture.this.onBackPressed();
                            interstitialAd.show();
                        }
                    }, 3000);
                } else {
                    this.onBackPressed();
                }

                return;
            default:
                return;
        }
    }

    private void initTemplates() {
        initTemplateList();
        this.templateList = (HorizontalListView) findViewById(R.id.templetelist);
        themeAdapter = new ThemeAdapter(this, templates);
        this.templateList.setAdapter(themeAdapter);
        this.templateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // BitmapSaveTask stores the saved file's path as myImageOriginal in its background
                // step, before the queued LoadBackgroundTask reads it in place of any earlier photo.
                Bitmap bitmap = BitmapFactory.decodeResource(SetPicture.this.getResources(), SetPicture.this.templates.get(position).getValue());
                new BitmapSaveTask().execute(bitmap);
                touchImage.reset();
                touchImage.setImageBitmap(bitmap);
                new BitmapSaveTask().execute(bitmap);
                loadPreview();


            }
        });
    }


    /**
     * Positions 0 to 9 map to sai1 through sai10, in this order.
     */
    private void initTemplateList() {
        this.templates = new ArrayList<>();
        this.templates.add(new ValueHolder(R.drawable.sai1));
        this.templates.add(new ValueHolder(R.drawable.sai2));
        this.templates.add(new ValueHolder(R.drawable.sai3));
        this.templates.add(new ValueHolder(R.drawable.sai4));
        this.templates.add(new ValueHolder(R.drawable.sai5));
        this.templates.add(new ValueHolder(R.drawable.sai6));
        this.templates.add(new ValueHolder(R.drawable.sai7));
        this.templates.add(new ValueHolder(R.drawable.sai8));
        this.templates.add(new ValueHolder(R.drawable.sai9));
        this.templates.add(new ValueHolder(R.drawable.sai10));

    }

    @SuppressLint({"WrongConstant"})
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 3 goes straight to cropping tempPhotoFile.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            startCrop();
        }
        // Any result other than RESULT_OK, such as a cancelled pick or crop, is ignored and leaves
        // the current photo unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    try {
                        // Copying the picked content into tempPhotoFile gives the crop step a file
                        // path to read, the same path the camera case uses.
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(this.tempPhotoFile);
                        copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();
                        startCrop();
                        return;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        return;
                    }
                case 9:
                    // Reads the static croppedImage that CropActivity leaves behind. The save task
                    // then stores it as the new original, so later loads use it.
                    this.currentBitmap = CropActivity.croppedImage;
                    new BitmapSaveTask().execute(this.currentBitmap);
                    this.touchImage.reset();
                    this.touchImage.setImageBitmap(this.currentBitmap);
                    return;
                default:
                    return;
            }
        }

    }

    /**
     * Copies in 1024-byte chunks until read returns -1, and an empty input writes nothing. Neither
     * stream is closed here, so the caller must close both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int bytesRead = input.read(buffer);
            if (bytesRead == -1) {
                return;
            }
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Request 9 brings the result back to onActivityResult, which reads CropActivity.croppedImage.
     */
    private void startCrop() {
        Intent cropIntent = new Intent(this, CropActivity.class);
        cropIntent.putExtra("image-path", this.tempPhotoFile.getAbsolutePath());
        startActivityForResult(cropIntent, 9);
    }

    /**
     * Draws the source through the TouchImageView's current matrix onto a canvas of the given
     * size. It then applies the mask with DST_IN, which keeps drawn pixels only where the mask is
     * opaque and scales their alpha by the mask's alpha.
     */
    public void saveComposite(int width, int height) {
        Bitmap composite = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composite);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The filter comes from the stored filterPosition, not from selectedFilter. With a filter
        // set, the filtered render is saved as testFilter.png under myImageFilter. Otherwise the
        // unfiltered photo goes to test.png under myImage.
        int currentFilter = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("filterPosition", -1);
        if (currentFilter != -1) {
            try {
                FilterRenderer renderer = new FilterRenderer(this);
                renderer.setSource(this.currentBitmap);
                renderer.setFilter(this.filters.get(currentFilter));
                // Drawing through the view's image matrix gives the saved image the same placement
                // as the photo shown in the view.
                canvas.drawBitmap(renderer.render(), this.touchImage.getImageMatrix(), null);
                canvas.drawBitmap(this.touchImage.getMask(), 0.0f, 0.0f, paint);
                getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("myImageFilter", BitmapSaver.saveBitmap(composite, this, "testFilter.png")).apply();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            canvas.drawBitmap(this.currentBitmap, this.touchImage.getImageMatrix(), null);
            canvas.drawBitmap(this.touchImage.getMask(), 0.0f, 0.0f, paint);
            getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("myImage", BitmapSaver.saveBitmap(composite, this, "test.png")).apply();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void onBackPressed() {
        // Saves at the mask's size, so the composite matches the preview area. The matrix string
        // stored next is the one showResult restores on the next load.
        saveComposite(this.maskBitmap.getWidth(), this.maskBitmap.getHeight());
        getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("matrix", this.touchImage.getMatrixString()).apply();
        finish();
        super.onBackPressed();
    }

    @Override
    public void onItemSelected(View view, int position, int mode) {
        // The position is persisted at once, and rendering happens off the main thread.
        this.selectedFilter = position;
        getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("filterPosition", position).apply();
        new FilterApplyTask().execute(this.selectedFilter);
    }

    /**
     * Renders currentBitmap through the filter at the given index on a background thread. The
     * progress dialog stays up until the result replaces the TouchImageView image.
     */
    class FilterApplyTask extends AsyncTask<Integer, Integer, Bitmap> {
        protected Bitmap doInBackground(Integer... params) {
            return applyFilter(params);
        }

        protected Bitmap applyFilter(Integer... params) {
            FilterRenderer renderer = new FilterRenderer(SetPicture.this);
            renderer.setSource(SetPicture.this.currentBitmap);
            renderer.setFilter(SetPicture.this.filters.get(params[0]));
            return renderer.render();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            SetPicture.this.progressDialog.setMessage("Applying filter...");
            SetPicture.this.progressDialog.show();
        }

        protected void onPostExecute(Bitmap bitmap) {
            onFilterApplied(bitmap);
        }

        /**
         * Runs on the main thread through onPostExecute, so it can set the view and dismiss the
         * dialog.
         */
        protected void onFilterApplied(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            SetPicture.this.touchImage.setImageBitmap(bitmap);
            SetPicture.this.progressDialog.dismiss();
        }
    }

    /**
     * The user cannot cancel this dialog. It is dismissed by the delayed runnable that the done
     * button posts.
     */
    public void showAdDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_ad, null);
        builder.setView(layout);
        builder.setCancelable(false);
        GifView gifView = (GifView) layout.findViewById(R.id.gifView);
        gifView.setImageResource(R.mipmap.ad);
        adDialog = builder.create();
        // The transparent window background leaves only the inflated layout visible.
        adDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        adDialog.show();
    }


    /**
     * The result list holds the background at index 0, the watch face at index 1 and
     * CropActivity.croppedImage at index 2. showResult reads indexes 0 and 1.
     */
    class LoadBackgroundTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        protected ArrayList<Bitmap> doInBackground(Void... params) {
            return loadImages(params);
        }

        protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
            showResult(bitmaps);
        }

        protected ArrayList<Bitmap> loadImages(Void... params) {
            // "noImage" marks that no original has been saved, and then the bundled first_image
            // drawable is used.
            String originalPath = SetPicture.this.getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImageOriginal", "noImage");
            if (originalPath.equals("noImage")) {
                SetPicture.this.currentBitmap = BitmapFactory.decodeResource(SetPicture.this.getResources(), R.drawable.first_image);
            } else {
                currentBitmap = BitmapFactory.decodeFile(originalPath);
            }
            // Reapplies the stored flip, since only the flag records the mirror.
            if (mirrored) {
                Matrix mat = new Matrix();
                mat.preScale(-1.0f, 1.0f);
                currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), mat, true);
            }
            maskBitmap = BitmapFactory.decodeResource(SetPicture.this.getResources(), R.drawable.mask);
            // The values are stored as strings and parsed, so a non-numeric value throws
            // NumberFormatException on the background thread. The defaults are background 2, hands
            // 1 and ticks 1.
            int bgNo = Integer.parseInt(SetPicture.this.getSharedPreferences("previewBG", MODE_PRIVATE).getString("BG", "2"));
            int handNo = Integer.parseInt(SetPicture.this.getSharedPreferences("previewHands", MODE_PRIVATE).getString("hands", "1"));
            int tickNo = Integer.parseInt(SetPicture.this.getSharedPreferences("previewTicks", MODE_PRIVATE).getString("ticks", "1"));
            BitmapFactory.decodeResource(SetPicture.this.getResources(), SetPicture.this.getResources().getIdentifier("bg" + bgNo, "drawable", SetPicture.this.getPackageName()));
            int backgroundId = bgNo - 1;
            // Background 2 gives index 1, which is watch_bg_2, and numbers above 10 use the shared
            // BitmapHolder.bitmap. Valid numbers therefore start at 1.
            Bitmap backgroundBitmap = bgNo > 10 ? BitmapHolder.bitmap : BitmapFactory.decodeResource(SetPicture.this.getResources(), backgroundResIds[backgroundId]);
            // Tick and hand drawables are looked up by names built from the numbers: ticks 1 gives
            // ticks_c1, and hands 1 gives hands_1_custom.
            Bitmap tickBitmap = BitmapFactory.decodeResource(SetPicture.this.getResources(), SetPicture.this.getResources().getIdentifier("ticks_c" + tickNo, "drawable", SetPicture.this.getPackageName()));
            Bitmap handBitmap = BitmapFactory.decodeResource(SetPicture.this.getResources(), SetPicture.this.getResources().getIdentifier("hands_" + handNo + "_custom", "drawable", SetPicture.this.getPackageName()));
            if (SetPicture.this.scaleRatio(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), SetPicture.this.screenWidth, SetPicture.this.screenHeight) != 1.0f) {
                backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), true);
                tickBitmap = Bitmap.createScaledBitmap(tickBitmap, tickBitmap.getWidth(), tickBitmap.getHeight(), true);
                handBitmap = Bitmap.createScaledBitmap(handBitmap, handBitmap.getWidth(), handBitmap.getHeight(), true);
                maskBitmap = Bitmap.createScaledBitmap(maskBitmap, maskBitmap.getWidth(), maskBitmap.getHeight(), true);
            }
            // The watch face takes the tick bitmap's size. Ticks and then hands are drawn at the
            // origin with identity matrices, so the hands sit on top.
            Bitmap watchBitmap = Bitmap.createBitmap(tickBitmap.getWidth(), tickBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(watchBitmap);
            canvas.drawBitmap(tickBitmap, new Matrix(), null);
            canvas.drawBitmap(handBitmap, new Matrix(), null);
            ArrayList<Bitmap> result = new ArrayList<>();
            // A nonzero blur setting from ChooseBackground passes the background through
            // filterBitmap.
            if (ChooseBackground.blurProgress != 0) {
                result.add(SetPicture.this.filterBitmap(backgroundBitmap, ChooseBackground.blurProgress));
            } else {
                result.add(backgroundBitmap);
            }
            result.add(watchBitmap);
            result.add(CropActivity.croppedImage);
            return result;
        }

        @SuppressLint({"WrongConstant"})
        protected void showResult(ArrayList<Bitmap> bitmaps) {
            // Called from onPostExecute, so it runs on the main thread.
            super.onPostExecute(bitmaps);
            // setBackground needs API 16. On older versions the root keeps its layout background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootLayout.setBackground(new BitmapDrawable(bitmaps.get(0)));
            }
            previewImage.setImageBitmap(bitmaps.get(1));
            previewHeight = maskBitmap.getHeight();
            previewWidth = maskBitmap.getWidth();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            touchImage.setLayoutParams(params);
            touchImage.setMask(maskBitmap);
            // A stored position is rendered at once on the main thread. If rendering fails, the
            // activity saves and exits through onBackPressed.
            int imagePosition = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("filterPosition", -1);
            if (imagePosition != -1) {
                try {
                    FilterRenderer renderer = new FilterRenderer(SetPicture.this);
                    renderer.setSource(SetPicture.this.currentBitmap);
                    renderer.setFilter(filters.get(imagePosition));
                    touchImage.setImageBitmap(renderer.render());
                    selectedFilter = imagePosition;
                } catch (Exception e) {
                    e.printStackTrace();
                    onBackPressed();
                }

            } else {
                touchImage.setImageBitmap(currentBitmap);
                // With no stored position, selectedFilter becomes 0, so a later mirror renders
                // through the first filter in the list.
                selectedFilter = 0;
            }
            // Applies the matrix string that onBackPressed stored, or the default when none is
            // stored.
            touchImage.setMatrixString(getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("matrix", ""));
            previewImage.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
            // The filter panel slides down by the preview height, and the listener makes it
            // visible once the slide ends.
            filterHolder.animate().translationY(previewHeight).setListener(new AnimationEndListener());
        }

        class AnimationEndListener extends AnimatorListenerAdapter {
            @SuppressLint({"WrongConstant"})
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                filterHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes the bitmap as userImage.png and records its path as myImageOriginal. onSaved only
     * chains to the base class.
     */
    class BitmapSaveTask extends AsyncTask<Bitmap, Void, String> {
        protected String doInBackground(Bitmap... params) {
            return saveImage(params);
        }

        /**
         * Runs in the background. The path is stored here, so a LoadBackgroundTask queued after
         * this task loads it as the original.
         */
        protected String saveImage(Bitmap... params) {
            String path = BitmapSaver.saveBitmap(params[0], SetPicture.this, "userImage.png");
            SetPicture.this.getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("myImageOriginal", path).apply();
            return path;
        }

        protected void onPostExecute(String s) {
            onSaved(s);
        }

        protected void onSaved(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * The ad unit id comes from the interstitial_fb string resource, and loading starts at once so
     * an ad can be ready by the time done is tapped.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            // After dismissal a new ad is requested, so isAdLoaded can be true again on the next
            // done tap.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
                // Ad error callback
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
                // Ad impression logged callback
            }
        });

        interstitialAd.loadAd();
    }

    /**
     * The banner is added to banner_container before loading. onCreate calls this only when a
     * network is available, and otherwise hides the bottom banner area.
     */
    private void initBannerAd() {
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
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
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        System.gc();
        Runtime.getRuntime().gc();
        // Dismissing the progress dialog here keeps a showing dialog from outliving its activity
        // window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // bannerAd stays null when no network was available at start, which is why it is checked.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
