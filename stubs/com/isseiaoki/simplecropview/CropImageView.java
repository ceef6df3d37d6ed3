/*
 * Small working replacement for the crop view (not served by any registry here), written from the
 * app's calls: it shows the image with a crop frame of the chosen ratio, the largest one centred
 * on the image, lets the user drag that frame, and crops the image as rotated.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum CropMode {FREE, FIT_IMAGE, SQUARE, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9}

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private final Paint framePaint = new Paint();
    private Bitmap bitmap;
    /** Frame ratio as width and height; 0 by 0 leaves the frame free on the whole image. */
    private int ratioWidth, ratioHeight;
    private boolean fitImage;
    /** The frame in the bitmap's pixels. */
    private final RectF frame = new RectF();
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        resetFrame();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void setCropMode(CropMode mode) {
        fitImage = mode == CropMode.FIT_IMAGE;
        switch (mode) {
            case SQUARE:
                setRatio(1, 1);
                break;
            case RATIO_3_4:
                setRatio(3, 4);
                break;
            case RATIO_4_3:
                setRatio(4, 3);
                break;
            case RATIO_9_16:
                setRatio(9, 16);
                break;
            case RATIO_16_9:
                setRatio(16, 9);
                break;
            default:
                setRatio(0, 0);
        }
    }

    public void setCustomRatio(int width, int height) {
        fitImage = false;
        setRatio(width, height);
    }

    private void setRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        resetFrame();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees.degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true));
    }

    /** The pixels under the frame, or null without an image. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, Math.round(frame.left), Math.round(frame.top),
                Math.round(frame.width()), Math.round(frame.height()));
    }

    /** The largest frame of the ratio, centred; free and original frames take the whole image. */
    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float width = bitmap.getWidth(), height = bitmap.getHeight();
        if (ratioWidth > 0 && !fitImage) {
            float scale = Math.min(width / ratioWidth, height / ratioHeight);
            width = (int) (ratioWidth * scale);
            height = (int) (ratioHeight * scale);
        }
        float left = (bitmap.getWidth() - width) / 2, top = (bitmap.getHeight() - height) / 2;
        frame.set(left, top, left + width, top + height);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        Matrix toBitmap = new Matrix();
        getImageMatrix().invert(toBitmap);
        toBitmap.mapPoints(point);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.max(-frame.left, Math.min(point[0] - lastX, bitmap.getWidth() - frame.right));
            float dy = Math.max(-frame.top, Math.min(point[1] - lastY, bitmap.getHeight() - frame.bottom));
            frame.offset(dx, dy);
            invalidate();
        }
        lastX = point[0];
        lastY = point[1];
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF shown = new RectF();
            getImageMatrix().mapRect(shown, frame);
            canvas.drawRect(shown, framePaint);
        }
    }
}
