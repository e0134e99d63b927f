/*
 * Shows the end screen with two actions. Restart replaces any open CleanActivity with a fresh one.
 * Done finishes each tracked test screen through its static handle, then this one. A banner loads
 * on each resume, and back tries an interstitial whose success closes the screen.
 */
package com.syviza.tools.cleanspeaker.vs.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.syviza.tools.cleanspeaker.vs.EUGeneralHelper;
import com.syviza.tools.cleanspeaker.vs.R;
import com.syviza.tools.cleanspeaker.vs.appads.AdNetworkClass;
import com.syviza.tools.cleanspeaker.vs.appads.MyInterstitialAdsManager;

public class FinalActivity extends AppCompatActivity {

    /**
     * Static handle for other screens; onDestroy clears it only while it still points at this
     * instance.
     */
    public static Activity final_activity = null;
    RelativeLayout rl_restart, rl_done;
    Animation objAnimation;
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only a missing resource is caught: it is logged and the setup steps after the failure
        // are skipped.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_final);

            final_activity = this;

            // Set on creation as well as in BackScreen.
            EUGeneralHelper.is_show_open_ad = true;

            LoadInterstitialAd();

            rl_restart = findViewById(R.id.rl_restart);
            rl_done = findViewById(R.id.rl_done);

            objAnimation = AnimationUtils.loadAnimation(this, R.anim.viewpush);

            rl_restart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(objAnimation);
                    CleanScreen();
                }
            });

            rl_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(objAnimation);
                    StartScreen();
                }
            });

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        AdMobConsent();
    }

    @Override
    protected void onDestroy() {
        if (final_activity == this) {
            final_activity = null;
        }
        super.onDestroy();
    }

    private void AdMobConsent() {

        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(FinalActivity.this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd() {
        interstitialAdManager = new MyInterstitialAdsManager(this) {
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
        // Shows the interstitial when the manager exists, otherwise finishes directly; default
        // back handling follows in both cases.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(FinalActivity.this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {

        EUGeneralHelper.is_show_open_ad = true;

        finish();
        overridePendingTransition(0, 0);
    }

    private void CleanScreen() {

        // Finishes an existing CleanActivity first so only the newly started one remains.
        if (CleanActivity.clean_activity != null)
            CleanActivity.clean_activity.finish();

        startActivity(new Intent(FinalActivity.this, CleanActivity.class));

        finish();
        overridePendingTransition(0, 0);
    }

    private void StartScreen() {

        // Closes every tracked screen whose static handle is set, skipping null ones, before
        // finishing this one.
        FinishAllScreen();

        finish();
        overridePendingTransition(0, 0);
    }

    private void FinishAllScreen() {

        if (CheckBassSoundActivity.check_bass_sound_activity != null)
            CheckBassSoundActivity.check_bass_sound_activity.finish();

        if (DelayTestActivity.delay_test_activity != null)
            DelayTestActivity.delay_test_activity.finish();

        if (AudioTestActivity.audio_test_activity != null)
            AudioTestActivity.audio_test_activity.finish();

        if (CleanActivity.clean_activity != null)
            CleanActivity.clean_activity.finish();

        if (ManualActivity.manual_activity != null)
            ManualActivity.manual_activity.finish();
    }

}
