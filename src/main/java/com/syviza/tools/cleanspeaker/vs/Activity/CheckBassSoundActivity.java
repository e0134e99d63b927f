/*
 * Shows a speaker-test screen that plays either a generated sine tone or one of four bundled music
 * clips, with one seekbar for the tone frequency and one for the music-stream volume. Pressing
 * play runs genTone, which turns freqOfTone into a PCM buffer, then playSound loads that buffer
 * into a fresh AudioTrack and starts it. Each music tile stops the other three players and the
 * track, then starts its own clip and records its label in str so the shared pause button knows
 * which player to stop. The players and the track are fields shared by all handlers: onStop stops
 * them, and onDestroy releases them and cancels the timer. The back button routes through the
 * interstitial manager, which reaches BackScreen to stop playback and finish.
 */
package com.syviza.tools.cleanspeaker.vs.Activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syviza.tools.cleanspeaker.vs.EUGeneralHelper;
import com.syviza.tools.cleanspeaker.vs.R;
import com.syviza.tools.cleanspeaker.vs.appads.AdNetworkClass;
import com.syviza.tools.cleanspeaker.vs.appads.MyInterstitialAdsManager;

import java.util.Timer;
import java.util.TimerTask;

public class CheckBassSoundActivity extends AppCompatActivity {
    AudioManager audioManager = null;
    /**
     * Starts at 100 Hz until the frequency seekbar moves; afterwards it holds twice the seekbar
     * progress.
     */
    double freqOfTone = 100;
    SeekBar freqeSeekbar = null;
    SeekBar volumeSeekbar = null;
    /**
     * freq_value_tw shows the chosen frequency; txt is looked up in onCreate but not used again in
     * this class.
     */
    TextView freq_value_tw, txt;
    /**
     * Label of the last music tile tapped, or null before any tap; the pause button matches it
     * against the four tile labels.
     */
    String str;
    // 30 seconds of 16-bit mono PCM at 8000 Hz
    final byte[] generatedSnd = new byte[480000];
    /**
     * One value in [-1, 1] per PCM sample; genTone fills it and then packs it into generatedSnd,
     * two bytes per entry.
     */
    final double[] sample = new double[240000];
    boolean isPlaying = false;
    RelativeLayout play_toggleButton, pause_toggleButton,musictone_rl,musictone_r2,musictone_r3,musictone_r4,rl_back,btn_musicpause;
    AudioTrack audioTrack;
    MediaPlayer mp, sound, mp2, mp3, mp4;
    Timer myTimer;

    /**
     * Points at the live instance so other code can reach it; onDestroy clears it only while it
     * still points at this instance, so a newer instance keeps its reference.
     */
    public static Activity check_bass_sound_activity;
    /**
     * counter is raised by the timer below; counterUlaz goes from 0 to 1 on the first play press
     * and then stays at 1.
     */
    public static int counter = 0 ,counterUlaz=0;

    Animation push_animation;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_bass_sound);

        check_bass_sound_activity = this;

        // Created before any back press, because onBackPressed only routes through the ad when
        // this manager exists.
        LoadInterstitialAd();

        push_animation = AnimationUtils.loadAnimation(this, R.anim.viewpush);
        musictone_rl = findViewById(R.id.musictone_rl);
        musictone_r2 = findViewById(R.id.musictone_r2);
        musictone_r3 = findViewById(R.id.musictone_r3);
        musictone_r4 = findViewById(R.id.musictone_r4);
        rl_back = findViewById(R.id.rl_back);
        txt = findViewById(R.id.txt_musictone);
        btn_musicpause = findViewById(R.id.btn_musicpause);
        // Stays hidden until a music tile starts a clip, since it only stops clips and the tone.
        btn_musicpause.setVisibility(View.INVISIBLE);
        // MediaPlayer.create returns an already prepared player, or null if creation fails, which
        // is why the stop calls below check for null first.
        sound = MediaPlayer.create(this, R.raw.shot);
        mp = MediaPlayer.create(CheckBassSoundActivity.this, R.raw.music1);
        mp2 = MediaPlayer.create(CheckBassSoundActivity.this, R.raw.music2);
        mp3 = MediaPlayer.create(CheckBassSoundActivity.this, R.raw.music3);
        mp4 = MediaPlayer.create(CheckBassSoundActivity.this, R.raw.music4);
        freq_value_tw = findViewById(R.id.freq_text);
        play_toggleButton = findViewById(R.id.play_toggleButton);
        pause_toggleButton = findViewById(R.id.pause_toggleButton);


        // Both seekbars are wired here; freqControll must run before any play press, because the
        // play handler disables freqeSeekbar.
        initControls();
        freqControll();
        play_toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    v.startAnimation(push_animation);

                    pause_toggleButton.setVisibility(View.VISIBLE);
                    play_toggleButton.setVisibility(View.GONE);

                    // The tone must be built before playSound, which copies generatedSnd into the
                    // track as it is at that moment.
                    genTone();
                    musictone_rl.setBackgroundResource(R.drawable.white_bg);
                    musictone_r2.setBackgroundResource(R.drawable.white_bg);
                    musictone_r3.setBackgroundResource(R.drawable.white_bg);
                    musictone_r4.setBackgroundResource(R.drawable.white_bg);
                    btn_musicpause.setVisibility(View.INVISIBLE);
                    // stop mediaplayer
                    if (mp != null) {
                        mp.stop();
                    }
                    if (mp2 != null) {
                        mp2.stop();
                    }
                    if (mp3 != null) {
                        mp3.stop();
                    }
                    if (mp4 != null) {
                        mp4.stop();
                    }

                    playSound();

                    // The buffer is already built, so moving the slider now would change only the
                    // label; pause turns the slider back on.
                    freqeSeekbar.setEnabled(false);

                    // Raises counterUlaz only on the first play press; later presses leave it at
                    // 1.
                    if(counterUlaz==0){
                        counterUlaz++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        pause_toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    v.startAnimation(push_animation);

                    pause_toggleButton.setVisibility(View.GONE);
                    play_toggleButton.setVisibility(View.VISIBLE);
                    // The track is only stopped here; the next play press releases it and builds a
                    // new one.
                    if (audioTrack != null) {
                        audioTrack.stop();
                    }
                    freqeSeekbar.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Increments counter every 25 seconds
        myTimer = new Timer();
        TimerTask myTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        counter += 1;
                    }
                });
            }
        };
        // With a delay of 0, the first increment runs at once, then once every 25 seconds until
        // onDestroy cancels the timer. The update is posted to the UI thread so counter is only
        // changed there.
        myTimer.schedule(myTask, 0, 25000);

        musictone_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Stored so the pause button stops this clip's player.
                    str = "Music Tone 1";
                    musictone_rl.setBackgroundResource(R.drawable.blue_bg);
                    musictone_r2.setBackgroundResource(R.drawable.white_bg);
                    musictone_r3.setBackgroundResource(R.drawable.white_bg);
                    musictone_r4.setBackgroundResource(R.drawable.white_bg);
                    play_toggleButton.setVisibility(View.VISIBLE);
                    pause_toggleButton.setVisibility(View.GONE);

                    if (mp2 != null)
                        mp2.stop();
                    if (mp3 != null)
                        mp3.stop();
                    if (mp4 != null)
                        mp4.stop();
                    if (audioTrack != null)
                        audioTrack.stop();
                    // A stopped MediaPlayer cannot start again without preparing, so the old one is
                    // released and a fresh player is created. If this tone is already playing, the
                    // click leaves it running.
                    if (mp.isPlaying() == false) {
                        mp.release();
                        mp = MediaPlayer.create(CheckBassSoundActivity.this, R.raw.music1);
                        mp.start();
                    }
                    btn_musicpause.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        musictone_r2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    str = "Music Tone 2";
                    musictone_rl.setBackgroundResource(R.drawable.white_bg);
                    musictone_r2.setBackgroundResource(R.drawable.blue_bg);
                    musictone_r3.setBackgroundResource(R.drawable.white_bg);
                    musictone_r4.setBackgroundResource(R.drawable.white_bg);
                    play_toggleButton.setVisibility(View.VISIBLE);
                    pause_toggleButton.setVisibility(View.GONE);

                    if (mp != null)
                        mp.stop();
                    if (mp3 != null)
                        mp3.stop();
                    if (mp4 != null)
                        mp4.stop();
                    if (audioTrack != null)
                        audioTrack.stop();

                    // Same release-and-recreate step as tone 1, so a stopped player can be started
                    // again without preparing it.
                    if (mp2.isPlaying() == false) {
                        mp2.release();
                        mp2 = MediaPlayer.create(CheckBassSoundActivity.this, R.raw.music2);
                        mp2.start();
                    }
                    btn_musicpause.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        musictone_r3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    str = "Music Tone 3";
                    musictone_rl.setBackgroundResource(R.drawable.white_bg);
                    musictone_r2.setBackgroundResource(R.drawable.white_bg);
                    musictone_r3.setBackgroundResource(R.drawable.blue_bg);
                    musictone_r4.setBackgroundResource(R.drawable.white_bg);
                    play_toggleButton.setVisibility(View.VISIBLE);
                    pause_toggleButton.setVisibility(View.GONE);

                    if (mp != null)
                        mp.stop();
                    if (mp2 != null)
                        mp2.stop();
                    if (mp4 != null)
                        mp4.stop();
                    if (audioTrack != null)
                        audioTrack.stop();
                    // Only IllegalStateException is caught here, so other exceptions leave this
                    // click handler.
                    if (mp3.isPlaying() == false) {
                        mp3.release();
                        mp3 = MediaPlayer.create(CheckBassSoundActivity.this, R.raw.music3);
                        mp3.start();
                    }
                    btn_musicpause.setVisibility(View.VISIBLE);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
        musictone_r4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    str = "Music Tone 4";
                    musictone_rl.setBackgroundResource(R.drawable.white_bg);
                    musictone_r2.setBackgroundResource(R.drawable.white_bg);
                    musictone_r3.setBackgroundResource(R.drawable.white_bg);
                    musictone_r4.setBackgroundResource(R.drawable.blue_bg);
                    play_toggleButton.setVisibility(View.VISIBLE);
                    pause_toggleButton.setVisibility(View.GONE);

                    if (mp != null)
                        mp.stop();
                    if (mp2 != null)
                        mp2.stop();
                    if (mp3 != null)
                        mp3.stop();
                    if (audioTrack != null)
                        audioTrack.stop();
                    if (mp4.isPlaying() == false) {
                        mp4.release();
                        mp4 = MediaPlayer.create(CheckBassSoundActivity.this, R.raw.music4);
                        mp4.start();
                    }
                    btn_musicpause.setVisibility(View.VISIBLE);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // Goes through the same ad path as the system back key.
                onBackPressed();
            }
        });

        btn_musicpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    v.startAnimation(push_animation);
                    btn_musicpause.setVisibility(View.INVISIBLE);
                    // With str still null, no clip player is touched and only the tone track is
                    // stopped; any label other than tones 1 to 3 falls through to mp4.
                    if (str != null && str.length() > 0) {
                        if (str.equals("Music Tone 1")) {
                            if (mp != null)
                                mp.stop();
                        } else if (str.equals("Music Tone 2")) {
                            if (mp2 != null)
                                mp2.stop();
                        } else if (str.equals("Music Tone 3")) {
                            if (mp3 != null)
                                mp3.stop();
                        } else {
                            if (mp4 != null)
                                mp4.stop();
                        }
                    }
                    // Stopped here too, so the button also silences a tone started after the clip.
                    if (audioTrack != null)
                        audioTrack.stop();
                    musictone_rl.setBackgroundResource(R.drawable.white_bg);
                    musictone_r2.setBackgroundResource(R.drawable.white_bg);
                    musictone_r3.setBackgroundResource(R.drawable.white_bg);
                    musictone_r4.setBackgroundResource(R.drawable.white_bg);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // for audio seekbar
    private void initControls() {
        try {

            volumeSeekbar = findViewById(R.id.volume_slider);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The slider range matches the stream's volume index range, so progress maps straight
            // to an index; if the maximum is 15, progress 15 is full volume.
            volumeSeekbar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            // Set before the listener is attached, so syncing the slider with the current volume
            // does not write the same volume back.
            volumeSeekbar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekbar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {
                            // Flags of 0 change the volume without showing the system volume panel
                            // or playing a feedback sound.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    progress, 0);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // for frequency seekbar
    public void freqControll() {
        try {
            freqeSeekbar = findViewById(R.id.freq_slider);

            freqeSeekbar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {

                            // The label shows a double, so progress 50 gives 100.0 and the text
                            // "100.0 Hz".
                            freqOfTone = progress * 2;
                            freq_value_tw.setText(String.valueOf(freqOfTone) + " Hz");

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // for sound generation algo
    public void genTone() {

        // fill out the array

        try {
            for (int i = 0; i < 240000; ++i) {
                // 8000.0 / freqOfTone is the period in samples; at 100 Hz a cycle lasts 80
                // samples, so i = 20 gives sin(pi/2) = 1. At 0 Hz the period is Infinity, every
                // angle is 0, and the buffer is silent.
                sample[i] = Math.sin(2 * Math.PI * i / (8000.0 / freqOfTone));
            }

            // convert to 16 bit pcm sound array
            // assumes the sample buffer is normalised.
            int idx = 0;
            // Samples lie in [-1, 1], so scaling by Short.MAX_VALUE always fits a short. Each one
            // becomes two bytes, low byte first, as ENCODING_PCM_16BIT expects; 240000 samples fill
            // exactly the 480000 bytes.
            for (final double dVal : sample) {
                // A value of 1.0 gives 32767 and -1.0 gives -32767.
                final short val = (short) (dVal * Short.MAX_VALUE);
                generatedSnd[idx++] = (byte) (val & 0x00ff);
                // The short is sign-extended to an int, and the mask keeps bits 8 to 15 before the
                // shift; for 32767 (0x7FFF) the two bytes written are 0xFF and then 0x7F.
                generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // for sound play
    public void playSound() {
        try {

            isPlaying = true;

            // The old track is released before it is replaced, so repeated play presses do not
            // leave native tracks behind.
            if (audioTrack != null) {
                audioTrack.release();
            }

            // In static mode the buffer size equals the whole sound, so the clip is loaded once
            // and plays through to its end without looping; the rate of 8000 must match the rate
            // genTone used.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, generatedSnd.length,
                    AudioTrack.MODE_STATIC);
            // In static mode the data has to be written before play, or the track has nothing to
            // play.
            audioTrack.write(generatedSnd, 0, generatedSnd.length);
            audioTrack.play();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onStop() {
        // Players are stopped but kept, so the tile handlers can still call isPlaying on them;
        // their release-and-recreate step makes them playable again.
        super.onStop();
        try {
            // stop mediaplayer
            if (mp != null) {
                mp.stop();
            }
            if (mp2 != null) {
                mp2.stop();
            }
            if (mp3 != null) {
                mp3.stop();
            }
            if (mp4 != null) {
                mp4.stop();
            }
            if (audioTrack != null) {
                audioTrack.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 25-second counter task so it does not keep running after the screen is gone.
        myTimer.cancel();
        try {
            // release mediaplayer; each is set to null so the checks in BackScreen skip it
            if (mp != null) {
                mp.release();
                mp = null;
            }
            if (mp2 != null) {
                mp2.release();
                mp2 = null;
            }
            if (mp3 != null) {
                mp3.release();
                mp3 = null;
            }
            if (mp4 != null) {
                mp4.release();
                mp4 = null;
            }
            if (sound != null) {
                sound.release();
                sound = null;
            }
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();

        }
        // Clears the static reference only while it still points at this instance.
        if (check_bass_sound_activity == this) {
            check_bass_sound_activity = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is requested on every resume, not only the first one.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, ad_layout);
    }


    MyInterstitialAdsManager interstitialAdManager;

    private void LoadInterstitialAd() {
        // When the ad succeeds, the screen stops playback and finishes through BackScreen; when it
        // fails, nothing further happens here.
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
        // When the manager exists, BackScreen runs only from its success callback; otherwise it
        // runs at once.
        if (interstitialAdManager != null)
            interstitialAdManager.ShowInterstitialAd(this);
        else
            BackScreen();
        // Runs in both cases, so the activity finishes even when the ad fails and BackScreen never
        // runs.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        if (mp != null)
            mp.stop();
        if (mp2 != null)
            mp2.stop();
        if (mp3 != null)
            mp3.stop();
        if (mp4 != null)
            mp4.stop();
        if (audioTrack != null)
            audioTrack.stop();
        // Sets the shared helper flag before the screen closes.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
