/*
 * Shows a menu screen whose two entries each open a separate checker screen, plus a back control.
 * onCreate prepares an interstitial manager, the press animation and the click handlers. Each time
 * the screen comes to the front, onResume requests a native ad into the layout, and onPause and
 * onDestroy pause and destroy it through AdNetworkClass. Back presses go through onBackPressed,
 * which asks the interstitial manager to show an ad; on a success callback, BackScreen sets
 * EUGeneralHelper.is_show_open_ad and finishes with no transition animation.
 */
package com.syviza.tools.cleanspeaker.vs.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.syviza.tools.cleanspeaker.vs.EUGeneralHelper;
import com.syviza.tools.cleanspeaker.vs.R;
import com.syviza.tools.cleanspeaker.vs.appads.AdNetworkClass;
import com.syviza.tools.cleanspeaker.vs.appads.MyInterstitialAdsManager;
import com.google.android.gms.ads.nativead.NativeAdView;

public class CheckerOptionActivity extends AppCompatActivity {
    LinearLayout ll_headset_checker, ll_speaker_checker;
    RelativeLayout rl_back;
    Animation push_animation;
    MyInterstitialAdsManager interstitialAdManager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checker_option);

        // The manager is created first in onCreate, so onBackPressed finds it non-null from the
        // first back press onward.
        LoadInterstitialAd();

        push_animation = AnimationUtils.loadAnimation(this, R.anim.viewpush);

        ll_headset_checker = findViewById(R.id.ll_headset_checker);
        ll_speaker_checker = findViewById(R.id.ll_speaker_checker);
        rl_back = findViewById(R.id.rl_back);

        // The checker screens open on top of this one without finishing it, so going back from
        // them returns here.
        ll_headset_checker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CheckerOptionActivity.this, HeadsetCheckerActivity.class));
            }
        });

        ll_speaker_checker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CheckerOptionActivity.this, SpeakerCheckerActivity.class));
            }
        });

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The press animation is started before onBackPressed begins closing this screen.
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the native ad is requested again each time
        // and not only on first creation.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadNativeAd();
    }

    private void LoadNativeAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        FrameLayout adContainerView = findViewById(R.id.native_ad_layout);
        // Inflated with no parent, then handed to AdNetworkClass.ShowNativeAd together with the
        // two containers found above.
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.layout_native_ad, null);
        AdNetworkClass.ShowNativeAd(CheckerOptionActivity.this, adContainerView, ad_layout, adView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdNetworkClass.PauseNativeAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdNetworkClass.DestroyNativeAd();
    }

    private void LoadInterstitialAd() {
        // Only a successful ad leads to BackScreen; the failure callback is empty, so a failed ad
        // triggers nothing here.
        interstitialAdManager = new MyInterstitialAdsManager(CheckerOptionActivity.this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {

            }
        };
    }

    @Override
    public void onBackPressed() {
        // The else branch runs only if onBackPressed is called before onCreate has assigned the
        // manager.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        // The default back handling runs right after, whether or not the ad path has reached
        // BackScreen yet.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Sets the shared static flag before the screen closes.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
