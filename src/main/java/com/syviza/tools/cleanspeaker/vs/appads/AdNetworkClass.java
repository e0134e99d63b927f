/*
 * Places Google Mobile Ads banners and native ads into layouts the screens pass in, and reveals a
 * layout only from a load callback. Native ads use static state shared by all screens: one held ad
 * and a pause flag. The screen drives these in order: ShowNativeAd, then PauseNativeAd while it is
 * away, then DestroyNativeAd when it ends.
 */
package com.syviza.tools.cleanspeaker.vs.appads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.syviza.tools.cleanspeaker.vs.EUGeneralClass;
import com.syviza.tools.cleanspeaker.vs.EUGeneralHelper;
import com.syviza.tools.cleanspeaker.vs.FireBaseInitializeApp;

/**
 * The app's banner and native ads. An ad is requested only while ads are not bought and the device
 * is online; otherwise, and when a request fails, the ad layout is hidden.
 */
public class AdNetworkClass {
    /**
     * The one native ad on show, held only so it can be destroyed when a newer ad replaces it or
     * the screen calls DestroyNativeAd.
     */
    private static NativeAd native_ad;
    /** Set while the native ad's screen is paused, so an ad arriving then is dropped. */
    private static boolean is_native_paused = false;

    /**
     * Package-private so MyInterstitialAdsManager applies the same rule; the connectivity check
     * runs only when ads are not bought.
     */
    static boolean CanRequestAd(Activity activity) {
        return !FireBaseInitializeApp.IsAdPurchased() && EUGeneralClass.isOnline(activity);
    }

    public static void ShowBannerAd(Activity activity, RelativeLayout ad_layout) {
        LoadBanner(activity, ad_layout, EUGeneralHelper.ad_mob_banner_ad_id, AdSize.BANNER);
    }

    public static void ShowBannerRectangleAd(Activity activity, RelativeLayout ad_layout) {
        LoadBanner(activity, ad_layout, EUGeneralHelper.ad_mob_banner_rectangle_ad_id, AdSize.MEDIUM_RECTANGLE);
    }

    /**
     * Serves both banner sizes; only the unit id and the AdSize differ, BANNER or
     * MEDIUM_RECTANGLE.
     */
    private static void LoadBanner(Activity activity, final RelativeLayout ad_layout, String ad_unit_id, AdSize ad_size) {
        if (!CanRequestAd(activity)) {
            HideAdLayout(ad_layout);
            return;
        }
        AdView ad_view = new AdView(activity);
        ad_view.setAdUnitId(ad_unit_id);
        ad_view.setAdSize(ad_size);
        // Clearing first means a repeat call replaces the old AdView instead of stacking a second
        // one.
        ad_layout.removeAllViews();
        ad_layout.addView(ad_view);
        ad_view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                HideAdLayout(ad_layout);
            }
        });
        ad_view.loadAd(new AdRequest.Builder().build());
    }

    public static void HideAdLayout(RelativeLayout ad_layout) {
        // Removes the views as well as hiding them, so a banner that had started loading is
        // dropped from the layout.
        ad_layout.removeAllViews();
        ad_layout.setVisibility(View.GONE);
    }

    public static void ShowNativeAd(final Activity activity, final FrameLayout ad_container, final RelativeLayout ad_layout, final NativeAdView ad_view) {
        // Cleared before the gate so a screen that paused and came back accepts its next ad.
        is_native_paused = false;
        if (!CanRequestAd(activity)) {
            HideAdLayout(ad_layout);
            return;
        }
        AdLoader ad_loader = new AdLoader.Builder(activity, EUGeneralHelper.ad_mob_native_ad_id)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd loaded_ad) {
                        // The ad can arrive after the screen paused or was destroyed; it is then
                        // destroyed at once, neither shown nor kept.
                        if (is_native_paused || activity.isDestroyed()) {
                            loaded_ad.destroy();
                            return;
                        }
                        // Releases the previous ad before the new one takes the field, so no more
                        // than one stays held.
                        DestroyNativeAd();
                        native_ad = loaded_ad;
                        ad_view.setNativeAd(loaded_ad);
                        // The same ad_view is added again on every load, so the container is
                        // emptied first to avoid adding it twice.
                        ad_container.removeAllViews();
                        ad_container.addView(ad_view);
                        ad_layout.setVisibility(View.VISIBLE);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        HideAdLayout(ad_layout);
                    }
                })
                .build();
        ad_loader.loadAd(new AdRequest.Builder().build());
    }

    public static void PauseNativeAd() {
        // Only blocks ads that arrive later; the ad already on show stays held until
        // DestroyNativeAd.
        is_native_paused = true;
    }

    public static void DestroyNativeAd() {
        if (native_ad != null) {
            native_ad.destroy();
            native_ad = null;
        }
    }
}
