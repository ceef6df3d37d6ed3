/*
 * Stand-in for the ad service (not served by any registry here). It reaches no network and shows
 * no ad: a load is reported to the listener at once, so the app's ad-gated code runs.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
