/*
 * Plays two bundled audio clips, one mono and one stereo, so the user can test the phone's
 * speakers, and moves the music stream volume from a seek bar. The click handlers share two
 * MediaPlayer fields and the isMono flag: the mono and stereo buttons each rebuild and start their
 * own player and stop the other one, and the stop button stops whichever player isMono names. A
 * banner ad is requested on every resume. Leaving the screen stops both players, raises the shared
 * open-ad flag and finishes with no transition.
 */
package com.syviza.tools.cleanspeaker.vs.Activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.syviza.tools.cleanspeaker.vs.EUGeneralHelper;
import com.syviza.tools.cleanspeaker.vs.R;
import com.syviza.tools.cleanspeaker.vs.appads.AdNetworkClass;

public class SpeakerCheckerActivity extends AppCompatActivity {
    RelativeLayout ll_stop, ll_mono, ll_stereo;
    SeekBar seek_volume;
    /**
     * mp holds the mono clip and mp1 the stereo clip. Either can be null, because
     * MediaPlayer.create returns null when the clip cannot be prepared.
     */
    MediaPlayer mp, mp1;
    /**
     * Tells the stop button which player to stop. It is true before any click and is set by the
     * last mono or stereo click.
     */
    boolean isMono = true;
    AudioManager audioManager;
    RelativeLayout rl_back;
    Animation push_animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker_checker);
        push_animation = AnimationUtils.loadAnimation(this, R.anim.viewpush);
        rl_back = findViewById(R.id.rl_back);
        ll_stop = findViewById(R.id.ll_stop);
        ll_mono = findViewById(R.id.ll_mono);
        ll_stereo = findViewById(R.id.ll_stereo);
        seek_volume = findViewById(R.id.seek_volume);

        mp = MediaPlayer.create(this, R.raw.bells_birds_mono);
        mp1 = MediaPlayer.create(this, R.raw.birds_stereo);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // The change listener is attached further down, so this first position does not change the
        // device volume. The bar is only placed at the music stream's maximum index.
        seek_volume.setProgress(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        ll_mono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                try {
                    // The previous mono player is released, so it cannot keep sounding out of reach.
                    if (mp != null)
                        mp.release();
                    // A fresh player is created because a stopped MediaPlayer must be prepared
                    // again before start(); create() returns one that is already prepared.
                    mp = MediaPlayer.create(SpeakerCheckerActivity.this, R.raw.bells_birds_mono);
                    ll_stop.setVisibility(View.VISIBLE);
                    isMono = true;
                    // The stereo clip is stopped so that only the mono clip can be heard.
                    if (mp1 != null)
                        mp1.stop();
                    if (mp != null)
                        mp.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        ll_stereo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                try {
                    if (mp1 != null)
                        mp1.release();
                    // As with the mono button, the stereo player is rebuilt because stop() leaves
                    // it unplayable until it is prepared again; the mono player is stopped after
                    // the new clip starts.
                    mp1 = MediaPlayer.create(SpeakerCheckerActivity.this, R.raw.birds_stereo);
                    ll_stop.setVisibility(View.VISIBLE);

                    isMono = false;
                    if (mp1 != null)
                        mp1.start();
                    if (mp != null)
                        mp.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        ll_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                try {
                    ll_stop.setVisibility(View.GONE);
                    // isMono points at the player started by the most recent mono or stereo click.
                    if (isMono) {
                        mp.stop();
                    } else {
                        mp1.stop();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        seek_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek_volume, int i, boolean b) {
                // The bar position i is used directly as the stream volume index. Flags 0 means no
                // system volume panel is shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek_volume) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seek_volume) {

            }
        });

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                // Going through onBackPressed makes this button do the same cleanup as the system
                // back key.
                onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the banner is requested again each time the user returns to
        // this screen.
        AdMobConsent();
    }


    private void AdMobConsent() {
        LoadBannerRectangleAd();
    }

    private void LoadBannerRectangleAd() {
        RelativeLayout rl_banner_ad = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerRectangleAd(SpeakerCheckerActivity.this, rl_banner_ad);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();

        BackScreen();
    }

    @Override
    protected void onDestroy() {
        // Set to null after release so the checks in BackScreen skip them.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        if (mp1 != null) {
            mp1.release();
            mp1 = null;
        }
        super.onDestroy();
    }

    /**
     * Stops whichever players still exist, sets the shared open-ad flag, then finishes; the (0, 0)
     * pair turns off the exit animation.
     */
    private void BackScreen(){
        if (mp != null) {
            mp.stop();
        }

        if (mp1 != null) {
            mp1.stop();
        }

        // Shared through EUGeneralHelper. StartActivity sets it back to false in its onCreate.
        EUGeneralHelper.is_show_open_ad = true;

        finish();
        overridePendingTransition(0, 0);
    }
}
