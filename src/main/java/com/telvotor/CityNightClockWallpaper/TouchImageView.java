/*
 * Pinch and one-finger drag both edit one Matrix, which setImageMatrix pushes to the view after
 * each change, so zoom and pan add up in one transform that reset clears. The matrix round-trips
 * through comma-separated text for saving. A set mask trims the picture in an offscreen layer
 * while drawing.
 */
package com.telvotor.CityNightClockWallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view whose picture the user pans with one finger and pinch-zooms with two, through its
 * image matrix. With a mask set, the picture shows only where the mask is opaque, as SetPicture's
 * saveComposite cuts it.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private Bitmap mask;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without MATRIX the view would lay the picture out by its own scale type and ignore the
        // image matrix.
        setScaleType(ScaleType.MATRIX);
        // DST_IN keeps the already drawn picture only where the mask has alpha, scaled by that
        // alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus point keeps the spot between the fingers fixed; factors
                // multiply, so 1.1 then 1.1 zooms 1.21 times.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /** Back to the unmoved, unzoomed picture. */
    public void reset() {
        matrix.reset();
        setImageMatrix(matrix);
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
        invalidate();
    }

    public Bitmap getMask() {
        return mask;
    }

    /** The matrix's nine values, comma separated. */
    public String getMatrixString() {
        float[] values = new float[9];
        matrix.getValues(values);
        StringBuilder text = new StringBuilder();
        for (float value : values) {
            text.append(text.length() == 0 ? "" : ",").append(value);
        }
        return text.toString();
    }

    /** Restores a matrix saved by getMatrixString; an empty string keeps the current one. */
    public void setMatrixString(String text) {
        if (text.isEmpty()) {
            return;
        }
        // Needs at least nine parts, since fewer throw ArrayIndexOutOfBoundsException; any parts
        // past the ninth are ignored.
        String[] parts = text.split(",");
        float[] values = new float[9];
        for (int i = 0; i < values.length; i++) {
            values[i] = Float.parseFloat(parts[i]);
        }
        matrix.setValues(values);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Moves during a pinch or with two fingers skip panning, so the detector alone handles
        // them.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // Stored on every event, down included, so a drag from (100, 50) to (130, 40) pans by (30,
        // -10).
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask == null) {
            super.onDraw(canvas);
            return;
        }
        // The layer keeps DST_IN from cutting whatever lies behind the view; the mask is drawn
        // unscaled at the view's top left.
        int layer = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }
}
