package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/*
 * Plain stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad
 * network: every request fails with NO_FILL, so no ad is ever shown.
 */
public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitial_ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
