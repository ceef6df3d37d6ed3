/*
 * Lets the user crop an image file whose path arrives in the "image-path" intent extra. onCreate
 * decodes the file, shrinks or enlarges it to the screen in scaleToScreen, and hands it to a
 * CropImageView that starts in free-form mode. Tapping a ratio option clears every highlight
 * through resetRatioSelection, colours the tapped one, and sets the crop shape; the two rotate
 * buttons turn the image. Done puts the crop in the static croppedImage and returns RESULT_OK, so
 * the caller must read that field, because no result intent carries the image.
 */
package com.telvotor.CityNightClockWallpaper.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvotor.CityNightClockWallpaper.R;
import com.isseiaoki.simplecropview.CropImageView;

public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static hand-off to the calling screen. Each Done overwrites it, and Cancel or Back leave it
     * holding any earlier crop, so a caller should read it only after RESULT_OK.
     */
    public static Bitmap croppedImage;
    /**
     * Holds the screen-scaled copy after onCreate, not the bitmap decoded from the file.
     */
    Bitmap imageBitmap;
    CropImageView cropView;
    private ImageView rotateLeftButton, rotateRightButton;
    private LinearLayout doneButton, cancelButton;
    /**
     * Each crop option has a clickable container here, an icon in the next row and a label in the
     * row after. Only the containers get click listeners; the icon and label are recoloured to
     * show which option is selected.
     */
    private LinearLayout freeOption, originalOption, ratio1x1Option, ratio3x4Option, ratio4x3Option, ratio4x6Option, ratio6x4Option, ratio9x16Option, ratio16x9Option;
    private ImageView icon3x4, icon4x3, icon4x6, icon6x4, icon9x16, icon16x9, icon1x1, iconOriginal, iconFree;
    private TextView label3x4, label4x3, label4x6, label6x4, label9x16, label16x9, label1x1, labelOriginal, labelFree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        getSupportActionBar().hide();

        // Any Exception or Error while loading closes the screen with a message and no result.
        // decodeFile returns null for a missing or unreadable path, and scaleToScreen then throws
        // on the null bitmap.
        try {
            // Runs inside the try, so a view id absent from the layout ends in the catch below
            // instead of crashing.
            bindViews();
            String picturePath = getIntent().getStringExtra("image-path");
            imageBitmap = BitmapFactory.decodeFile(picturePath);
            // The decoded bitmap is replaced by its scaled copy, so the crop works on screen-sized
            // pixels from here on.
            imageBitmap = scaleToScreen(imageBitmap);

            // The bitmap is set only when the view holds none yet, so a bitmap the view already
            // has is not replaced.
            if (cropView.getImageBitmap() == null)
                cropView.setImageBitmap(imageBitmap);

        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        } catch (Error e) {
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    // Fits the bitmap to the screen while keeping its aspect ratio.
    Bitmap scaleToScreen(Bitmap bitmap) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;

        float imageWidth = bitmap.getWidth();
        float imageHeight = bitmap.getHeight();

        float imageWbyHRatio = imageWidth / imageHeight;
        float imageHbyWRatio = imageHeight / imageWidth;

        // Branch order matters: a too-wide image is fitted to width first, unless its shape is
        // taller than the screen's, then a too-tall one to height. Images that already fit are
        // enlarged: wider than 3:4 fills the width, taller than 1:1.5 fills the height, and the
        // rest fill the width. Example on a 1080x1920 screen: 2000x1000 becomes 1080x540,
        // 2000x4000 becomes 960x1920, and 500x400 (ratio 1.25) becomes 1080x864.
        if (imageWidth > screenWidth && imageWbyHRatio >= screenWidth / screenHeight) {
            imageWidth = screenWidth;
            imageHeight = screenWidth * imageHbyWRatio;

        } else if (imageHeight > screenHeight) {
            imageHeight = screenHeight;
            imageWidth = screenHeight * imageWbyHRatio;

        } else if (imageWbyHRatio > 0.75f) {
            imageWidth = screenWidth;
            imageHeight = screenWidth * imageHbyWRatio;

        } else if (imageHbyWRatio > 1.5f) {
            imageHeight = screenHeight;
            imageWidth = screenHeight * imageWbyHRatio;
        } else {
            imageWidth = screenWidth;
            imageHeight = screenWidth * imageHbyWRatio;
        }

        // The float-to-int casts truncate. A side truncated to 0 makes createScaledBitmap throw,
        // and onCreate's catch closes the screen. The false flag skips filtering when scaling.
        return Bitmap.createScaledBitmap(bitmap, (int) imageWidth, (int) imageHeight, false);
    }

    /**
     * Finds every view and registers this activity as the click listener. It must finish before
     * any tap reaches onClick, which uses these fields without null checks. Its last steps set
     * Free as the starting selection, so the highlighted option matches the crop mode.
     */
    private void bindViews() {
        cropView = (CropImageView) findViewById(R.id.cropImageView);

        freeOption = (LinearLayout) findViewById(R.id.lll_free);
        freeOption.setOnClickListener(this);
        originalOption = (LinearLayout) findViewById(R.id.lll_Original);
        originalOption.setOnClickListener(this);
        ratio1x1Option = (LinearLayout) findViewById(R.id.lll_1_1);
        ratio1x1Option.setOnClickListener(this);
        ratio3x4Option = (LinearLayout) findViewById(R.id.lll_3_4);
        ratio3x4Option.setOnClickListener(this);
        ratio4x3Option = (LinearLayout) findViewById(R.id.lll_4_3);
        ratio4x3Option.setOnClickListener(this);
        ratio4x6Option = (LinearLayout) findViewById(R.id.lll_4_6);
        ratio4x6Option.setOnClickListener(this);
        ratio6x4Option = (LinearLayout) findViewById(R.id.lll_6_4);
        ratio6x4Option.setOnClickListener(this);
        ratio9x16Option = (LinearLayout) findViewById(R.id.lll_9_16);
        ratio9x16Option.setOnClickListener(this);
        ratio16x9Option = (LinearLayout) findViewById(R.id.lll_16_9);
        ratio16x9Option.setOnClickListener(this);

        iconFree = (ImageView) findViewById(R.id.ll_free);
        iconOriginal = (ImageView) findViewById(R.id.ll_Original);
        icon1x1 = (ImageView) findViewById(R.id.ll_1_1);
        icon3x4 = (ImageView) findViewById(R.id.ll_3_4);
        icon4x3 = (ImageView) findViewById(R.id.ll_4_3);
        icon4x6 = (ImageView) findViewById(R.id.ll_4_6);
        icon6x4 = (ImageView) findViewById(R.id.ll_6_4);
        icon9x16 = (ImageView) findViewById(R.id.ll_9_16);
        icon16x9 = (ImageView) findViewById(R.id.ll_16_9);

        labelFree = (TextView) findViewById(R.id.tv_free);
        labelOriginal = (TextView) findViewById(R.id.tv_Original);
        label1x1 = (TextView) findViewById(R.id.tv_1_1);
        label3x4 = (TextView) findViewById(R.id.tv_3_4);
        label4x3 = (TextView) findViewById(R.id.tv_4_3);
        label4x6 = (TextView) findViewById(R.id.tv_4_6);
        label6x4 = (TextView) findViewById(R.id.tv_6_4);
        label9x16 = (TextView) findViewById(R.id.tv_9_16);
        label16x9 = (TextView) findViewById(R.id.tv_16_9);

        // Clears all highlights first, then colours the Free option, which is the same two-step
        // pattern every option tap in onClick uses.
        resetRatioSelection();
        iconFree.setColorFilter(getResources().getColor(R.color.colorPrimary));
        labelFree.setTextColor(getResources().getColor(R.color.colorPrimary));
        cropView.setCropMode(CropImageView.CropMode.FREE);

        doneButton = (LinearLayout) findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(this);

        cancelButton = (LinearLayout) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(this);

        rotateLeftButton = (ImageView) findViewById(R.id.buttonRotateLeft);
        rotateLeftButton.setOnClickListener(this);

        rotateRightButton = (ImageView) findViewById(R.id.buttonRotateRight);
        rotateRightButton.setOnClickListener(this);
    }

    /**
     * Closes without calling setResult, so the caller gets the default RESULT_CANCELED and
     * croppedImage is left untouched.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * The rotate and ratio cases change only the view, and only Done produces a result. Any
     * Exception or Error thrown while handling a tap is caught and dropped, so the screen stays
     * open and shows nothing.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.buttonDone:
                    // The crop is cut from the screen-scaled bitmap set in onCreate, so its size
                    // is bounded by the screen. For example, a 4000x3000 photo on a 1080x1920
                    // screen is scaled to 1080x810, and a full-width crop from it is at most 1080
                    // pixels wide.
                    croppedImage = cropView.getCroppedBitmap();
                    // Set before finish so the caller sees RESULT_OK and knows that croppedImage
                    // was just written.
                    setResult(RESULT_OK);
                    finish();
                    break;

                case R.id.buttonCancel:
                    // Finishes without a result, the same as Back.
                    finish();
                    break;

                case R.id.buttonRotateLeft:
                    // Turns the image 90 degrees anticlockwise; the next case turns it clockwise.
                    cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    break;

                case R.id.buttonRotateRight:
                    cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    break;

                case R.id.lll_3_4:
                    resetRatioSelection();
                    icon3x4.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    label3x4.setTextColor(getResources().getColor(R.color.colorPrimary));
                    cropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    break;

                case R.id.lll_4_3:
                    resetRatioSelection();
                    icon4x3.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    label4x3.setTextColor(getResources().getColor(R.color.colorPrimary));
                    cropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    break;

                case R.id.lll_4_6:
                    resetRatioSelection();
                    icon4x6.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    label4x6.setTextColor(getResources().getColor(R.color.colorPrimary));
                    // Custom ratio given as width then height, so 4, 6 gives a portrait frame and
                    // the next case's 6, 4 gives a landscape one.
                    cropView.setCustomRatio(4, 6);
                    break;

                case R.id.lll_6_4:
                    resetRatioSelection();
                    icon6x4.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    label6x4.setTextColor(getResources().getColor(R.color.colorPrimary));
                    cropView.setCustomRatio(6, 4);
                    break;

                case R.id.lll_9_16:
                    resetRatioSelection();
                    icon9x16.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    label9x16.setTextColor(getResources().getColor(R.color.colorPrimary));
                    cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    break;

                case R.id.lll_16_9:
                    resetRatioSelection();
                    icon16x9.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    label16x9.setTextColor(getResources().getColor(R.color.colorPrimary));
                    cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    break;

                case R.id.lll_1_1:
                    resetRatioSelection();
                    icon1x1.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    label1x1.setTextColor(getResources().getColor(R.color.colorPrimary));
                    cropView.setCropMode(CropImageView.CropMode.SQUARE);
                    break;

                case R.id.lll_Original:
                    resetRatioSelection();
                    iconOriginal.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    labelOriginal.setTextColor(getResources().getColor(R.color.colorPrimary));
                    // The Original option maps to the library's FIT_IMAGE mode, not to a fixed
                    // numeric ratio.
                    cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                    break;

                case R.id.lll_free:
                    resetRatioSelection();
                    iconFree.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    labelFree.setTextColor(getResources().getColor(R.color.colorPrimary));
                    cropView.setCropMode(CropImageView.CropMode.FREE);
                    break;
            }
        } catch (Exception e) {

        } catch (Error e) {

        }

    }

    /**
     * Removes the tint from all nine icons and turns all nine labels white. Every selection calls
     * this before colouring its own icon and label, so exactly one option is highlighted
     * afterwards.
     */
    private void resetRatioSelection() {
        iconFree.setColorFilter(null);
        iconOriginal.setColorFilter(null);
        icon1x1.setColorFilter(null);
        icon3x4.setColorFilter(null);
        icon4x3.setColorFilter(null);
        icon4x6.setColorFilter(null);
        icon6x4.setColorFilter(null);
        icon9x16.setColorFilter(null);
        icon16x9.setColorFilter(null);

        labelFree.setTextColor(getResources().getColor(R.color.white));
        labelOriginal.setTextColor(getResources().getColor(R.color.white));
        label1x1.setTextColor(getResources().getColor(R.color.white));
        label3x4.setTextColor(getResources().getColor(R.color.white));
        label4x3.setTextColor(getResources().getColor(R.color.white));
        label4x6.setTextColor(getResources().getColor(R.color.white));
        label6x4.setTextColor(getResources().getColor(R.color.white));
        label9x16.setTextColor(getResources().getColor(R.color.white));
        label16x9.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
