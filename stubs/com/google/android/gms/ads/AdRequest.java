package com.google.android.gms.ads;

/*
 * Plain stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad
 * network: every request fails with NO_FILL, so no ad is ever shown.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
