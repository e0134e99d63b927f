package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/*
 * Plain stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad
 * network: every request fails with NO_FILL, so no ad is ever shown.
 */
public class AdView extends FrameLayout {
    private String ad_unit_id;
    private AdSize ad_size;
    private AdListener ad_listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String ad_unit_id) {
        this.ad_unit_id = ad_unit_id;
    }

    public void setAdSize(AdSize ad_size) {
        this.ad_size = ad_size;
    }

    public void setAdListener(AdListener ad_listener) {
        this.ad_listener = ad_listener;
    }

    public void loadAd(AdRequest request) {
        if (ad_listener != null) {
            ad_listener.onAdFailedToLoad(LoadAdError.noFill());
        }
    }
}
