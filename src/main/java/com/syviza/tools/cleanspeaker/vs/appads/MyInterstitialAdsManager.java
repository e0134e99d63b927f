/*
 * Loads an interstitial and shows it as soon as it arrives, then reports through one of two
 * abstract callbacks that the caller implements by subclassing. Each call makes a fresh load and
 * nothing is cached. The constructor's activity is used for the gate and the load, while
 * show_activity presents the ad.
 */
package com.syviza.tools.cleanspeaker.vs.appads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.syviza.tools.cleanspeaker.vs.EUGeneralHelper;

/**
 * Shows an interstitial ad when a screen is left. The screen learns the outcome: success once the
 * ad was shown and closed, failure when ads are bought, the device is offline or no ad came.
 */
public abstract class MyInterstitialAdsManager {
    private final Activity activity;

    public MyInterstitialAdsManager(Activity activity) {
        this.activity = activity;
    }

    public abstract void onSuccessInterstitialAd();

    public abstract void onFailedInterstitialAd();

    public void ShowInterstitialAd(final Activity show_activity) {
        // Fails at once, without any request, under the same purchase and connectivity rule as
        // banners and native ads.
        if (!AdNetworkClass.CanRequestAd(activity)) {
            onFailedInterstitialAd();
            return;
        }
        InterstitialAd.load(activity, EUGeneralHelper.ad_mob_interstitial_ad_id, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitial_ad) {
                        // The callback is set before show, so a dismissal or a show failure cannot
                        // be missed.
                        interstitial_ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Success is reported only after the user closes the ad, so the
                                // caller's next step runs once the ad is off screen.
                                onSuccessInterstitialAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError error) {
                                onFailedInterstitialAd();
                            }
                        });
                        interstitial_ad.show(show_activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A load failure reports the same way as being offline, so the caller
                        // needs only one fallback path.
                        onFailedInterstitialAd();
                    }
                });
    }
}
