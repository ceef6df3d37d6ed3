/*
 * Stand-in for the ad service (not served by any registry here). It reaches no network and shows
 * no ad: a load is reported to the listener at once, so the app's ad-gated code runs.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
