/*
 * Stand-in for the ad service (not served by any registry here). It reaches no network and shows
 * no ad: a load is reported to the listener at once, so the app's ad-gated code runs.
 */
package com.facebook.ads;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
