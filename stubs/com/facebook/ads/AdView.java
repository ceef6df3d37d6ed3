/*
 * Stand-in for the ad service (not served by any registry here). It reaches no network and shows
 * no ad: a load is reported to the listener at once, so the app's ad-gated code runs.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty banner view that takes no height. */
public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public void destroy() {
        listener = null;
    }
}
