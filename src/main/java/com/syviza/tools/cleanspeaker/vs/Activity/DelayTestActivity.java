/*
 * Runs a latency check screen. Pressing start loops three animations and plays a tick sound from a
 * timer thread: a bar slides across in 1000 ms, a ball drops and rises, and a third bar rotates.
 * Pressing again pauses them and turns the bar's position into a signed millisecond reading.
 * startLatencyTest toggles between initAnim plus startAnim and stopLatencyTest, which pauses
 * through stopAnim. resetAction stops everything, discards the animators and eases the views back.
 * Animators, timers, sound pool and measured sizes are shared fields, so initAnim must run before
 * startAnim, and onPause always resets.
 */
package com.syviza.tools.cleanspeaker.vs.Activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syviza.tools.cleanspeaker.vs.EUGeneralHelper;
import com.syviza.tools.cleanspeaker.vs.R;
import com.syviza.tools.cleanspeaker.vs.appads.AdNetworkClass;
import com.syviza.tools.cleanspeaker.vs.appads.MyInterstitialAdsManager;

import java.util.Timer;
import java.util.TimerTask;

public class DelayTestActivity extends AppCompatActivity {

    /**
     * Static handle to the live instance so other screens, such as FinalActivity, can finish it;
     * onDestroy clears it only while it still points at this instance.
     */
    public static Activity delay_test_activity = null;
    Animation push_animation;
    boolean firstLaunch;
    TextView latencyStartText;
    ObjectAnimator barAnim, ballAnim, rotateAnim;
    LinearLayout bar, bounceBall, rotateBar;
    LinearLayout latencyPlayButton, resetButton, barLayout, ballLayout, bottomHorizontalBar, bottomVerticalBar2;
    /**
     * Widths of the bar's track and of the bar, captured in initAnim and read by the pause
     * listener in stopAnim to turn the bar's position into milliseconds.
     */
    int barWidth, barLayoutWidth;
    TextView msText;
    /**
     * True while the test runs; startLatencyTest uses it to choose between starting and stopping.
     */
    boolean isLatencyStart;

    /**
     * Timer and task that repaint the bottom bars every 30 ms; they are cancelled and nulled
     * together, and initAnim builds a fresh task when this one is null.
     */
    Timer timer;
    TimerTask timerTask;

    SoundPool soundPool;

    /**
     * Sample id returned by SoundPool.load for the tick, passed to play on each beep.
     */
    int soundPoolId;

    /**
     * Background timer that plays the tick; created on each start and cancelled on stop.
     */
    Timer beepTimer;

    RelativeLayout rl_back;
    MyInterstitialAdsManager interstitialAdManager;
    boolean isTablet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delay_test);

        delay_test_activity = this;

        LoadInterstitialAd();

        push_animation = AnimationUtils.loadAnimation(this, R.anim.viewpush);

        checkPrefs();

        findViews();

        // Must be set before displayRatioAction, which skips its fullscreen change on tablets.
        isTablet = checkIsTablet();

        if (isTablet) {
            // 20 dp of top and side padding on tablets; at 480 dpi this is 60 px.
            int padding = convertDpToPixel(20, this);
            RelativeLayout topLayout = findViewById(R.id.top_layout);
            topLayout.setPadding(padding, padding, padding, 0);
        }

        displayRatioAction();

        initBeep();
    }

    private boolean checkIsTablet() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Physical size is pixels divided by dots per inch; 1600 x 2560 px at 320 dpi gives 5 x 8
        // in, a diagonal near 9.4 in, so it counts as a tablet against the 7.5 in threshold.
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

        return diagonalInches >= 7.5;
    }

    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        // Scales by densityDpi over the 160 dpi baseline and rounds, so 20 dp at 240 dpi gives 30
        // px.
        return Math.round(dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    private void checkPrefs() {
        // A missing key reads as a first launch.
        SharedPreferences prefs = getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
        firstLaunch = prefs.getBoolean("FIRST_LAUNCH", true);
    }

    private void displayRatioAction() {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        if (wm != null) {

            Display d = wm.getDefaultDisplay();

            DisplayMetrics dm = new DisplayMetrics();

            // Real metrics include the system bars, so the ratio covers the whole panel.
            d.getRealMetrics(dm);

            double realWidth = dm.widthPixels;
            double realHeight = dm.heightPixels;

            float screenRatio = (float) (realHeight / realWidth);

            // Phones with a height-to-width ratio under 1.61 go fullscreen: 1080 x 1920 gives 1.78
            // and is left alone, 800 x 1280 gives 1.6 and hides the status bar, and any landscape
            // size (ratio below 1) does too.
            if (!isTablet && screenRatio < 1.61F) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    private void findViews() {

        bar = findViewById(R.id.anim_bar);
        bounceBall = findViewById(R.id.anim_ball);
        rotateBar = findViewById(R.id.anim_rotate_bar);
        barLayout = findViewById(R.id.bar_layout);
        ballLayout = findViewById(R.id.ball_layout);
        latencyStartText = findViewById(R.id.latency_test_start_text);
        rl_back = findViewById(R.id.rl_back);

        msText = findViewById(R.id.ms_text);

        bottomHorizontalBar = findViewById(R.id.bottom_horizontal_bar);
        bottomVerticalBar2 = findViewById(R.id.bottom_vertical_bar2);


        latencyPlayButton = findViewById(R.id.latency_test_start);
        latencyPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLatencyTest();
            }
        });

        resetButton = findViewById(R.id.latency_test_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                resetAction();
            }
        });

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });
    }

    /**
     * Stops the test, then discards the three animators so the next initAnim rebuilds them from
     * the current view sizes, and animates the bar and ball translations and the rotation back to
     * zero over 500 ms. Both buttons are disabled while the rotation reset runs and re-enabled
     * when it ends.
     */
    public void resetAction() {

        // Cancels the beep and pauses the animators before they are discarded below.
        stopLatencyTest();

        //bar
        if (barAnim != null) {
            barAnim.removeAllListeners();
            barAnim.cancel();
            barAnim = null;
        }

        // Animates from the current translation to 0 on both axes, returning the bar to its
        // starting place.
        ObjectAnimator bar_anim_reset = ObjectAnimator.ofPropertyValuesHolder(bar,
                PropertyValuesHolder.ofFloat("translationX", 0f),
                PropertyValuesHolder.ofFloat("translationY", 0f));
        bar_anim_reset.setDuration(500);
        bar_anim_reset.setRepeatMode(ValueAnimator.REVERSE);
        bar_anim_reset.start();

        //ball
        if (ballAnim != null) {
            ballAnim.removeAllListeners();
            ballAnim.cancel();
            ballAnim = null;
        }

        ObjectAnimator ball_anim_reset = ObjectAnimator.ofPropertyValuesHolder(bounceBall,
                PropertyValuesHolder.ofFloat("translationX", 0f),
                PropertyValuesHolder.ofFloat("translationY", 0f));
        ball_anim_reset.setDuration(500);
        ball_anim_reset.setRepeatMode(ValueAnimator.REVERSE);
        ball_anim_reset.start();

        //rotate
        if (rotateAnim != null) {
            rotateAnim.removeAllListeners();
            rotateAnim.cancel();
            rotateAnim = null;
        }

        // Starts from the current angle so the bar turns back smoothly instead of jumping to 0.
        ObjectAnimator rotate_anim_reset = ObjectAnimator.ofFloat(rotateBar, "rotation", rotateBar.getRotation(), 0f);
        rotate_anim_reset.setRepeatMode(ValueAnimator.REVERSE);
        rotate_anim_reset.setDuration(500);
        rotate_anim_reset.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                latencyPlayButton.setEnabled(false);
                resetButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                latencyPlayButton.setEnabled(true);
                resetButton.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        rotate_anim_reset.start();

        // Re-enables the buttons after 500 ms whether or not onAnimationEnd has run; TimerTask
        // runs off the main thread, hence runOnUiThread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        latencyPlayButton.setEnabled(true);
                        resetButton.setEnabled(true);
                    }
                });
            }
        }, 500);

        if (timer != null && timerTask != null) {
            timerTask.cancel();
            timerTask = null;

            timer.cancel();
            timer = null;
        }

        // Clears the reading and turns the text and bottom bars white now, then does the same
        // again after 200 ms on the UI thread.
        msText.setText("");
        msText.setTextColor(Color.parseColor("#ffffff"));
        bottomVerticalBar2.setBackgroundColor(Color.parseColor("#ffffff"));
        bottomHorizontalBar.setBackgroundColor(Color.parseColor("#ffffff"));

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        msText.setText("");
                        msText.setTextColor(Color.parseColor("#ffffff"));
                        bottomVerticalBar2.setBackgroundColor(Color.parseColor("#ffffff"));
                        bottomHorizontalBar.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                });
            }
        }, 200);
    }

    private void initBeep() {
        // Limited to one stream, so ticks never play over each other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .setMaxStreams(1)
                    .build();
        }

        // Loading is asynchronous; the returned id is kept for later play calls.
        soundPoolId = soundPool.load(this, R.raw.tick, 1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the beep and animations whenever the screen leaves the foreground.
        resetAction();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearSoundPool();
        // Clears the static handle only if a newer instance has not already replaced it.
        if (delay_test_activity == this) {
            delay_test_activity = null;
        }
    }

    private void clearSoundPool() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    public void startLatencyTest() {
        if (!isLatencyStart) {


            // Rebuilds the pool if onDestroy's cleanup released it.
            if (soundPool == null) {
                initBeep();
            }

            try {
                // Must run before startAnim, which starts the animators and schedules the task
                // created here.
                initAnim();

                TimerTask beepSoundTask = new TimerTask() {

                    @Override
                    public void run() {

                        // Runs on the timer thread: full left and right volume, priority 1, no
                        // loop, normal rate.
                        soundPool.play(soundPoolId, 1, 1, 1, 0, 1);
                    }
                };


                beepTimer = new Timer();
                // First tick after 500 ms, then every 1000 ms, matching the midpoint of each 1000
                // ms bar sweep, which stopAnim reads as 0 ms.
                beepTimer.scheduleAtFixedRate(beepSoundTask, 500, 1000);

                startAnim();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        latencyStartText.setText(getString(R.string.stop));
                    }
                });

                // Set last, so an exception above leaves the flag false and the next press tries
                // to start again.
                isLatencyStart = true;
            } catch (Exception e) {

            }
        } else {
            stopLatencyTest();
        }
    }

    /**
     * Works when nothing is running, since each part is null-checked.
     */
    private void stopLatencyTest() {

        if (beepTimer != null) {
            beepTimer.cancel();
            beepTimer = null;
        }

        stopAnim();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                latencyStartText.setText(getString(R.string.start));
            }
        });
        isLatencyStart = false;
    }

    private void initAnim() {

        setAnimatorDurationScale();

        // Each animator is built only when null, so after a plain stop the paused ones are started
        // again, while after resetAction they are rebuilt.
        if (barAnim == null) {

            // With a single value the animator runs from the current offset to the far edge of the
            // track: a 1000 px track and a 100 px bar give 900 px of travel every 1000 ms at
            // constant speed, restarting from the beginning on each repeat.
            barAnim = ObjectAnimator.ofPropertyValuesHolder(bar,
                    PropertyValuesHolder.ofFloat("translationX", barLayout.getWidth() - bar.getWidth()),
                    PropertyValuesHolder.ofFloat("translationY", 0f));
            barAnim.setDuration(1000);
            barAnim.setRepeatCount(ObjectAnimator.INFINITE);
            barAnim.setInterpolator(new LinearInterpolator());
        }

        if (ballAnim == null) {

            ballAnim = ObjectAnimator.ofPropertyValuesHolder(bounceBall,
                    PropertyValuesHolder.ofFloat("translationX", 0f),
                    PropertyValuesHolder.ofFloat("translationY", ballLayout.getHeight() - bounceBall.getHeight()));
            ballAnim.setDuration(500);
            ballAnim.setRepeatCount(ObjectAnimator.INFINITE);
            ballAnim.setRepeatMode(ValueAnimator.REVERSE);
            ballAnim.setInterpolator(new BounceInterpolator());
            ballAnim.setInterpolator(new AccelerateInterpolator());

        }

        if (rotateAnim == null) {

            rotateAnim = ObjectAnimator.ofFloat(rotateBar, "rotation", 0f, 360f);
            rotateAnim.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnim.setInterpolator(new LinearInterpolator());
            rotateAnim.setDuration(1000);
        }

        // Captured here for the pause listener; these are zero if read before the views are laid
        // out.
        barLayoutWidth = barLayout.getWidth();
        barWidth = bar.getWidth();

        final int myColor = Color.parseColor("#ffffff");


        // A task is created only when none exists; stopAnim cancels and nulls it, and a cancelled
        // TimerTask cannot be scheduled again.
        if (timerTask == null) {
            timerTask = new TimerTask() {

                private long firstTime;

                private boolean isFirstTimer = true;

                @Override
                public void run() {

                    if (isFirstTimer) {
                        isFirstTimer = false;
                        firstTime = System.currentTimeMillis();
                    }

                    final long time = (System.currentTimeMillis() - firstTime) % 1000;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the UI thread because the task runs on the timer thread.
                            bottomVerticalBar2.setBackgroundColor(myColor);
                            bottomHorizontalBar.setBackgroundColor(myColor);
                        }
                    });

                }
            };
        }
    }

    private void stopAnim() {

        if (barAnim != null) {

            // When the pause fires, the bar's x position becomes a signed offset: the fraction of
            // travel times 1000 gives ms into the sweep, minus 500 centres it, clamped to ±500.
            // With 900 px of travel, x = 675 gives 750 - 500 = +250ms and x = 225 gives -250ms.
            barAnim.addPauseListener(new Animator.AnimatorPauseListener() {
                @Override
                public void onAnimationPause(Animator animation) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            float barPosition = bar.getX();
                            long latency = (long) ((barPosition / ((float) barLayoutWidth - barWidth)) * 1000f);
                            latency -= 500;
                            latency = latency > 500 ? 500 : latency;
                            latency = latency < -500 ? -500 : latency;
                            if (latency > 0) {
                                msText.setText("+" + latency + "ms");
                            } else {
                                msText.setText(latency + "ms");
                            }
                        }
                    });
                }

                @Override
                public void onAnimationResume(Animator animation) {
                }
            });
            // Pausing leaves the views where they are, so the reading reflects the moment of the
            // press.
            barAnim.pause();
        }

        if (ballAnim != null) {
            ballAnim.pause();
        }

        if (rotateAnim != null) {
            rotateAnim.pause();
        }

        // Stops the 30 ms repaint task.
        if (timer != null && timerTask != null) {
            timerTask.cancel();
            timerTask = null;

            timer.cancel();
            timer = null;
        }
    }

    private void startAnim() {

        // A new Timer on each start, since stopAnim cancels the previous one.
        timer = new Timer();

        bar.setVisibility(View.VISIBLE);
        bounceBall.setVisibility(View.VISIBLE);
        rotateBar.setVisibility(View.VISIBLE);

        // Repaints at once and then every 30 ms; needs the timerTask that initAnim creates.
        timer.scheduleAtFixedRate(timerTask, 0, 30);

        ballAnim.start();
        barAnim.start();
        rotateAnim.start();
    }

    /**
     * When the system animator duration scale is not 1, sets it to 1 by calling
     * ValueAnimator.setDurationScale through reflection, so the 1000 ms sweep lasts 1000 ms like
     * the beep period. A missing setting reads as 0 and also triggers the call; a failed call is
     * only logged.
     */
    private void setAnimatorDurationScale() {

        float duration = Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);

        if (duration != 1f) {
            try {

                Class<?> c = ValueAnimator.class;
                c.getMethod("setDurationScale", float.class).invoke(null, 1f);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the banner in ad_layout on each resume.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(DelayTestActivity.this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd() {
        // A successful interstitial finishes the screen through BackScreen; a failure does nothing
        // further.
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
        // Shows the interstitial when the manager exists, otherwise finishes directly; the default
        // back handling then runs in both cases, with no transition animation.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(DelayTestActivity.this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {

        // Sets the shared EUGeneralHelper.is_show_open_ad flag before closing.
        EUGeneralHelper.is_show_open_ad = true;

        finish();
        overridePendingTransition(0, 0);
    }

}
