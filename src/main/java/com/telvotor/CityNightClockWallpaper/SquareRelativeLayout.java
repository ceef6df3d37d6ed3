/*
 * Lays out children like a RelativeLayout but measures its height with the width's constraints, so
 * an exact width gives a square.
 */
package com.telvotor.CityNightClockWallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice means an exact 300 px width also yields a 300 px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
