/*
 * Robolectric tests drive the screen for placing a picture under the clock mask, with native
 * graphics so that bitmaps hold real pixels. Each test first reaches the screen through
 * openSetPicture, which goes through the hub and waits for the clock preview. It then acts as a
 * user would: taps filters, mirror, templates, gallery or camera, drags and pinches the touch
 * view, or presses done or back. Results are checked in two places: pixels are compared with
 * pixels decoded from drawable resources, and keys are read from the MY_PREF preference file. Some
 * steps finish later than others, so the tests poll with waitUntil or idle the main looper before
 * asserting.
 */
package com.telvotor.CityNightClockWallpaper.activity;

import static com.telvotor.CityNightClockWallpaper.AppTestHelper.answerPick;
import static com.telvotor.CityNightClockWallpaper.AppTestHelper.openCrop;
import static com.telvotor.CityNightClockWallpaper.AppTestHelper.openHub;
import static com.telvotor.CityNightClockWallpaper.AppTestHelper.startNext;
import static com.telvotor.CityNightClockWallpaper.AppTestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telvotor.CityNightClockWallpaper.AppTestHelper;
import com.telvotor.CityNightClockWallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetPictureTest {

    /**
     * Goes the user's way: click the picture button on the hub, answer its permission request with
     * both permissions granted, start the activity the hub launched, then wait until the clock
     * preview is visible so every test starts with the screen drawn.
     */
    static SetPicture openSetPicture() throws Exception {
        CustomiseWallpaper hub = openHub();
        hub.findViewById(R.id.btnSetPicture).performClick();
        // Request code 0 with two granted results; the hub only moves on to the picture screen
        // once the permissions come back granted.
        hub.onRequestPermissionsResult(0, new String[]{"read", "write"},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        final SetPicture screen = startNext(hub, SetPicture.class);
        // Bitmaps are only read after the preview shows, so tests never inspect a half-built
        // screen.
        waitUntil(() -> screen.previewImage.getVisibility() == View.VISIBLE);
        return screen;
    }

    static Bitmap shown(ImageView view) {
        // Assumes the view holds a BitmapDrawable; any other drawable type throws
        // ClassCastException here.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static int color(Activity activity, int drawable, int x, int y) {
        // Decodes the whole resource on each call and reads a single pixel, which gives the
        // expected colour that the screen's own pixels are compared against.
        return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(x, y);
    }

    static SharedPreferences prefs(Activity activity) {
        // Mode 0 is the private mode; every stored key the tests check is read from this file.
        return activity.getSharedPreferences("MY_PREF", 0);
    }

    /** The picture as the touch view shows it, cut by the mask. */
    static Bitmap drawn(View view) {
        // The bitmap is as large as the view, and drawing through the view's own draw picks up
        // what the view paints around the drawable, which getDrawable alone would not show.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void opensWithBackgroundClockAndPictureUnderTheMask() throws Exception {
        SetPicture screen = openSetPicture();
        Bitmap background = ((BitmapDrawable) screen.findViewById(R.id.activity_set_picture).getBackground()).getBitmap();
        // The background is compared at (5, 5) with the top-left pixel of the background drawable.
        assertEquals(color(screen, R.drawable.watch_bg_2, 0, 0), background.getPixel(5, 5));
        Bitmap clock = shown(screen.previewImage);
        // The preview stacks clock layers: the pixel at (100, 5) comes from the ticks image and
        // the one at (100, 50) from the hands image.
        assertEquals(color(screen, R.drawable.ticks_c1, 100, 5), clock.getPixel(100, 5));
        assertEquals(color(screen, R.drawable.hands_1_custom, 100, 50), clock.getPixel(100, 50));

        Bitmap picture = drawn(screen.touchImage);
        // The drawn picture takes the mask's width, and its corner at (2, 2) is transparent
        // because the mask cuts it away.
        assertEquals(screen.maskBitmap.getWidth(), picture.getWidth());
        assertEquals(color(screen, R.drawable.first_image, 100, 100), picture.getPixel(100, 100));
        assertEquals(Color.TRANSPARENT, picture.getPixel(2, 2));
    }

    @Test
    public void tappedFilterReRendersThePictureAndIsStored() throws Exception {
        final SetPicture screen = openSetPicture();
        RecyclerView filters = screen.findViewById(R.id.recyclerFilter);
        // Keeps the colour from before the filter, so the wait below can tell when the new
        // rendering has arrived.
        final int before = shown(screen.touchImage).getPixel(100, 100);
        // Clicks the filter at adapter position 5. The position is stored at once, but the picture
        // only changes later, so the pixel is polled.
        filters.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.imgFilter).performClick();
        assertEquals(5, prefs(screen).getInt("filterPosition", -1));
        waitUntil(() -> shown(screen.touchImage).getPixel(100, 100) != before);
        int gray = shown(screen.touchImage).getPixel(100, 100);
        // Position 5 gives a grey result: all three channels are equal.
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));
    }

    @Test
    public void mirrorFlipsThePictureAndIsRemembered() throws Exception {
        SetPicture screen = openSetPicture();
        // Keeps the bitmap from before the click, so the mirrored one can be checked against it.
        Bitmap original = screen.currentBitmap;
        screen.findViewById(R.id.imgMirror).performClick();
        Bitmap mirrored = shown(screen.touchImage);
        // Mirroring maps column x to width - 1 - x. For a 200-wide picture, column 60 of the
        // mirror shows column 139 of the original. The next assertion makes sure the picture isn't
        // symmetric there, which would let a no-op pass.
        assertEquals(original.getPixel(original.getWidth() - 1 - 60, 100), mirrored.getPixel(60, 100));
        assertNotEquals(original.getPixel(60, 100), mirrored.getPixel(60, 100));
        assertTrue(prefs(screen).getBoolean("MIRRORED", false));
    }

    @Test
    public void templateReplacesThePictureAndIsSavedAsTheOriginal() throws Exception {
        final SetPicture screen = openSetPicture();
        // The background button opens the template panel in place of the filters.
        screen.findViewById(R.id.imgbackground).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lltemplete).getVisibility());
        android.widget.AdapterView<?> templates = screen.findViewById(R.id.templetelist);
        // Selects position 2 with a null view and id 2; that entry is the sai3 template.
        templates.performItemClick(null, 2, 2);
        // The template shows at once and is still shown after the progress dialog closes; by then
        // it has also been written to the file named under myImageOriginal.
        assertEquals(color(screen, R.drawable.sai3, 0, 0), shown(screen.touchImage).getPixel(0, 0));
        waitUntil(() -> !screen.progressDialog.isShowing());
        assertEquals(color(screen, R.drawable.sai3, 0, 0), shown(screen.touchImage).getPixel(0, 0));
        Bitmap saved = BitmapFactory.decodeFile(prefs(screen).getString("myImageOriginal", null));
        assertEquals(color(screen, R.drawable.sai3, 0, 0), saved.getPixel(0, 0));

        // The filters button brings the filter panel back in place of the templates.
        screen.findViewById(R.id.imgFilters).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.lltemplete).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeFilterHolder).getVisibility());
    }

    @Test
    public void galleryPhotoIsCroppedAndBecomesThePicture() throws Exception {
        SetPicture screen = openSetPicture();
        screen.findViewById(R.id.imgGallery).performClick();
        // A 40 by 20 magenta photo. After it is returned from the pick, the crop is set to 1:1 and
        // confirmed with Done.
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        answerPick(screen, photo);
        openCrop(screen, R.id.lll_1_1, R.id.buttonDone);

        // A 1:1 crop of a 40 by 20 photo must come out square.
        assertEquals(screen.currentBitmap.getWidth(), screen.currentBitmap.getHeight());
        assertEquals(Color.MAGENTA, shown(screen.touchImage).getPixel(0, 0));
    }

    @Test
    public void cameraPhotoIsCroppedAndBecomesThePicture() throws Exception {
        SetPicture screen = openSetPicture();
        screen.findViewById(R.id.imgCamera).performClick();
        // The camera is asked for a capture with request code 3, and its output URI points at the
        // screen's temp photo file.
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(3, capture.requestCode);
        assertTrue(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString()
                .endsWith(screen.tempPhotoFile.getName()));

        // The camera writes its photo where the intent says.
        Bitmap photo = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.CYAN);
        // The file has to hold a PNG before the result is delivered, because after RESULT_OK the
        // screen reads the photo from this file.
        try (FileOutputStream out = new FileOutputStream(screen.tempPhotoFile)) {
            out.write(AppTestHelper.png(photo));
        }
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
        openCrop(screen, R.id.lll_1_1, R.id.buttonDone);

        assertEquals(Color.CYAN, shown(screen.touchImage).getPixel(0, 0));
    }

    @Test
    public void doneSavesTheMaskedCompositeAndTheMatrix() throws Exception {
        SetPicture screen = openSetPicture();
        // A one-finger drag pans the picture 10 pixels right.
        screen.touchImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        screen.touchImage.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 50, 0));
        screen.findViewById(R.id.iv_done).performClick();
        // Three seconds of looper time let the posted saving work finish before the test checks
        // that the screen closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());

        // Row-major 3x3 matrix: scale 1 with an x translation of 10.
        assertEquals("1.0,0.0,10.0,0.0,1.0,0.0,0.0,0.0,1.0", prefs(screen).getString("matrix", null));
        Bitmap saved = BitmapFactory.decodeFile(prefs(screen).getString("myImage", null));
        assertTrue(prefs(screen).getString("myImage", null).endsWith("test.png"));
        assertEquals(screen.maskBitmap.getWidth(), saved.getWidth());
        assertEquals(Color.TRANSPARENT, saved.getPixel(2, 2));
        // The picture moved 10 pixels right under the mask.
        assertEquals(color(screen, R.drawable.first_image, 40, 100), saved.getPixel(50, 100));
        // No filter was chosen, so no filtered copy is stored.
        assertFalse(prefs(screen).contains("myImageFilter"));
        // A newly opened screen restores the stored matrix into its touch view.
        assertEquals("1.0,0.0,10.0,0.0,1.0,0.0,0.0,0.0,1.0", openSetPicture().touchImage.getMatrixString());
    }

    @Test
    public void pinchZoomsThePicture() throws Exception {
        SetPicture screen = openSetPicture();
        // Two pointers with ids 0 and 1; the second is used from the pointer-down event on.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // The two fingers' x positions for each event, always at y 100: 20, 20, 200 and 300 pixels
        // apart.
        float[][] spans = {{90, 110}, {90, 110}, {0, 200}, {-50, 250}};
        // The pointer-down action carries pointer index 1 in its index bits.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = spans[i][0];
            at[1].x = spans[i][1];
            at[0].y = at[1].y = 100;
            // Events come 20 ms apart, with one pointer on the first and two after it. The
            // trailing arguments set zero meta state and buttons, precision 1, and zero device,
            // edge flags, source and flags.
            screen.touchImage.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], i == 0 ? 1 : 2,
                    fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // values[0] is the matrix's x scale.
        float[] values = new float[9];
        screen.touchImage.getImageMatrix().getValues(values);
        // The fingers spread from 200 to 300 pixels apart once the zoom began.
        assertEquals(1.5f, values[0], 0.01f);
    }

    @Test
    public void backWithAFilterSavesTheFilteredComposite() throws Exception {
        final SetPicture screen = openSetPicture();
        RecyclerView filters = screen.findViewById(R.id.recyclerFilter);
        // The filter at position 2 turns out to be the inverting one, as the check below shows.
        filters.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgFilter).performClick();
        waitUntil(() -> !screen.progressDialog.isShowing());
        // Back with a filter applied stores the filtered composite under myImageFilter.
        screen.onBackPressed();

        Bitmap saved = BitmapFactory.decodeFile(prefs(screen).getString("myImageFilter", null));
        // Each channel is expected as 255 minus the source channel; a source red of 100 is saved
        // as 155.
        int source = color(screen, R.drawable.first_image, 100, 100);
        assertEquals(Color.rgb(255 - Color.red(source), 255 - Color.green(source), 255 - Color.blue(source)),
                saved.getPixel(100, 100));
    }
}
