/*
 * Runs a timed cleaning pass in which a start/stop button drives a Handler loop. Every 500 ms the
 * loop starts the raw sound and advances a circular progress view by one step; at 100 it opens
 * FinalActivity and finishes. The player, the loop and the IsStart flag are shared state updated
 * by the button handler, the runnable, onPause and BackScreen. Each path that stops the loop
 * removes pending callbacks and sets the button back to Start. A banner ad is requested on each
 * resume, and back presses go through an interstitial manager whose success callback calls
 * BackScreen.
 */
package com.syviza.tools.cleanspeaker.vs.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import at.grabner.circleprogress.AnimationState;
import at.grabner.circleprogress.AnimationStateChangedListener;
import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.syviza.tools.cleanspeaker.vs.EUGeneralHelper;
import com.syviza.tools.cleanspeaker.vs.R;
import com.syviza.tools.cleanspeaker.vs.appads.AdNetworkClass;
import com.syviza.tools.cleanspeaker.vs.appads.MyInterstitialAdsManager;

public class CleanActivity extends AppCompatActivity {
    CircleProgressView mCircleView;
    RelativeLayout rl_start_stop, back_rl;
    TextView txt_start_stop;
    MediaPlayer mp;
    Animation objAnimation;
    /**
     * Controls whether the percent unit is shown once the circle leaves the spinning state.
     */
    Boolean mShowUnit = true;
    /**
     * Counts ticks, one per 500 ms, so reaching 100 takes about 50 seconds of running time.
     */
    int progress = 0;
    /**
     * True while the tick loop is meant to be running; the button toggles it, and onPause and
     * BackScreen reset it.
     */
    boolean IsStart = false;
    Handler handler;
    Runnable runnable;
    /**
     * Static handle to the current instance, replaced on each onCreate and cleared when it is
     * destroyed, so other code can reach this screen.
     */
    public static Activity clean_activity;
    MyInterstitialAdsManager interstitialAdManager;

    protected void onCreate(Bundle savedInstanceState) {
        // If a resource lookup throws Resources.NotFoundException, the trace is printed and the
        // rest of the setup after that point is skipped.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_clean);
            clean_activity = this;
            EUGeneralHelper.is_show_open_ad = true;

            LoadInterstitialAd();

            mCircleView = findViewById(R.id.circleView);
            txt_start_stop = findViewById(R.id.txt_start_stop);
            rl_start_stop = findViewById(R.id.rl_start_stop);
            back_rl = findViewById(R.id.back_rl);
            mp = MediaPlayer.create(CleanActivity.this, R.raw.sound);
            objAnimation = AnimationUtils.loadAnimation(this, R.anim.viewpush);

            mCircleView.setShowTextWhileSpinning(true);
            mCircleView.setText("Loading...");
            // While spinning, the centre shows the "Loading..." text with no unit; every other
            // listed state shows a percentage, with the unit following mShowUnit.
            mCircleView.setOnAnimationStateChangedListener(new AnimationStateChangedListener() {
                @Override
                public void onAnimationStateChanged(AnimationState _animationState) {
                    switch (_animationState) {
                        case IDLE:
                        case ANIMATING:
                        case START_ANIMATING_AFTER_SPINNING:
                            mCircleView.setTextMode(TextMode.PERCENT);
                            mCircleView.setUnitVisible(mShowUnit);
                            break;
                        case SPINNING:
                            mCircleView.setTextMode(TextMode.TEXT); //text in the center is spinning
                            mCircleView.setUnitVisible(false);
                            break;
                    }
                }
            });

            rl_start_stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(objAnimation);
                    // Stopping pauses the player rather than stopping it, and keeps progress, so
                    // the next start continues the sound and the count from where they were.
                    if (IsStart) {
                        IsStart = false;
                        if (mp.isPlaying()) {
                            mp.pause();
                        }
                        txt_start_stop.setText("Start");
                        rl_start_stop.setBackgroundResource(R.drawable.start_cleaning);
                        handler.removeCallbacks(runnable);
                    } else {
                        IsStart = true;
                        txt_start_stop.setText("Stop");
                        rl_start_stop.setBackgroundResource(R.drawable.stop_cleaning);
                        // The first tick comes 500 ms after the press. handler and runnable are
                        // assigned later in onCreate, but clicks can only arrive after onCreate
                        // has returned.
                        handler.postDelayed(runnable, 500);
                    }
                }
            });

            back_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(objAnimation);
                    onBackPressed();
                }
            });

            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Called on every tick; on the first tick, or after a pause, it begins or
                    // resumes playback, and later ticks keep it playing.
                    mp.start();
                    progress++;
                    mCircleView.setValue(progress);
                    // For example, on the 100th tick the pending callbacks are removed, the sound
                    // is stopped, FinalActivity is opened and this screen is finished.
                    if (progress == 100) {
                        handler.removeCallbacks(runnable);
                        if (mp.isPlaying()) {
                            mp.stop();
                        }
                        Intent i = new Intent(CleanActivity.this, FinalActivity.class);
                        startActivity(i);
                        finish();
                    }
                    // Reschedules this runnable for the next tick, 500 ms later.
                    handler.postDelayed(runnable, 500);
                }
            };
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground pauses the sound, stops the ticks and sets the button back to
        // Start. progress is kept, and the paused player can start again.
        IsStart = false;
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.pause();
            }
        }
        // Cancels any queued tick, so progress stays at its current value until the button is
        // pressed again.
        handler.removeCallbacks(runnable);
        txt_start_stop.setText("Start");
        rl_start_stop.setBackgroundResource(R.drawable.start_cleaning);
    }

    @Override
    protected void onDestroy() {
        // Releases the player and sets it to null, so the null checks in onPause and BackScreen
        // skip it afterwards.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        // Clears the static handle only while it still points to this instance, so a newer
        // instance that set it in its own onCreate keeps it.
        if (clean_activity == this) {
            clean_activity = null;
        }
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the banner is requested again each time.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(CleanActivity.this, ad_layout);
    }

    private void LoadInterstitialAd() {
        // Only a successful ad leads to BackScreen; the failure callback is empty.
        interstitialAdManager = new MyInterstitialAdsManager(CleanActivity.this) {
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
        // Unlike onPause, this stops the player rather than pausing it, then cancels the loop,
        // resets the button, sets the shared flag and finishes.
        IsStart = false;
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
        }
        handler.removeCallbacks(runnable);
        txt_start_stop.setText("Start");
        rl_start_stop.setBackgroundResource(R.drawable.start_cleaning);
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
