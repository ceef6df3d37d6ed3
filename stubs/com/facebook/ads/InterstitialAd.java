/*
 * Stand-in for the ad service (not served by any registry here). It reaches no network and shows
 * no ad: a load is reported to the listener at once, so the app's ad-gated code runs.
 */
package com.facebook.ads;

import android.content.Context;

/** An interstitial that loads at once and is dismissed as soon as it is shown. */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = listener != null;
        if (loaded) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
