package com.google.android.gms.ads;

/*
 * Plain stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad
 * network: every request fails with NO_FILL, so no ad is ever shown.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** The only answer here: nothing fills a request. */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill: there is no ad network here");
    }
}
