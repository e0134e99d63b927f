package com.google.android.gms.ads;

/*
 * Plain stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad
 * network: every request fails with NO_FILL, so no ad is ever shown.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
