/*
 * Runs a speaker and headphone channel test screen. A short sample in a one-stream SoundPool plays
 * on the left channel, the right channel or both by setting a volume for each side, while two
 * MediaPlayers play a mono clip and a stereo clip in full. Side taps register a headset plug
 * receiver and play only once it reports a plugged headset. Mono, stereo and stop taps act at
 * once, and the mono and stereo taps silence the other sources. The seek bar writes the music
 * stream volume, lifecycle callbacks pause, unload, reload and release the audio, and back
 * navigation goes through an interstitial ad before finishing.
 */
package com.syviza.tools.cleanspeaker.vs.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syviza.tools.cleanspeaker.vs.EUGeneralHelper;
import com.syviza.tools.cleanspeaker.vs.R;
import com.syviza.tools.cleanspeaker.vs.appads.AdNetworkClass;
import com.syviza.tools.cleanspeaker.vs.appads.MyInterstitialAdsManager;

/**
 * Screen state lives in fields shared by the anonymous listeners and receivers below, which all
 * run on the main thread.
 */
public class AudioTestActivity extends AppCompatActivity 
{

    /**
     * Holds this instance from onCreate until onDestroy so other classes can reach the activity.
     */
    public static Activity audio_test_activity;

    /**
     * Tap targets for the three channel tests. A tap here registers a headset receiver and does
     * not play at once.
     */
    LinearLayout ll_leftside, ll_rightside, ll_bothside;
    /**
     * Channel indicators. A selected drawable marks the side under test, and all three show
     * selected after mono, stereo or stop.
     */
    ImageView img_left, img_both, img_right;
    /**
     * ll_stop starts invisible and is shown whenever something starts playing. rl_back routes to
     * onBackPressed.
     */
    RelativeLayout ll_stereo, ll_mono, ll_stop, rl_back;
    AudioManager audioManager;
    /**
     * mp plays the mono clip and mp1 the stereo clip. Either is null if MediaPlayer.create fails,
     * which is why most uses check for null first.
     */
    MediaPlayer mp, mp1;
    /**
     * Plays the short sample used by the channel tests. It is built with one stream, so at most
     * one sample stream plays at a time.
     */
    SoundPool soundPool;
    /**
     * The receiver of the last side tapped. A new tap unregisters it first, and onDestroy
     * unregisters the last one.
     */
    BroadcastReceiver mReceiver;
    /**
     * Press feedback shared by the back, mono, stereo and stop taps. Side taps do not use it.
     */
    Animation push_animation;
    /**
     * Id returned by soundPool.load. onResume replaces it after onPause unloads the old sample, so
     * play calls use the latest load.
     */
    int soundId;
    SeekBar seek_volume;
    /**
     * Side flags kept opposite: they start on left, and playLeft and playRight flip both together.
     */
    boolean isleft = true, isright = false;

    /**
     * Tells the stop button which player to stop: true after a mono tap (mp), false after a stereo
     * tap (mp1).
     */
    boolean isMono = true;

    /**
     * Created in onCreate. onBackPressed shows it, and a successful show calls BackScreen.
     */
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_test);

        audio_test_activity = this;

        // Called outside the try below, so the manager exists even if view setup throws.
        LoadInterstitialAd();

        // A missing resource or a bad argument ends setup at the failing step. Listeners after
        // that step stay unset, while the activity still shows.
        try 
        {
            push_animation = AnimationUtils.loadAnimation(this, R.anim.viewpush);
            ll_leftside = findViewById(R.id.ll_leftside);
            ll_rightside = findViewById(R.id.ll_rightside);
            ll_bothside = findViewById(R.id.ll_bothside);
            img_left = findViewById(R.id.img_left);
            img_both = findViewById(R.id.img_both);
            img_right = findViewById(R.id.img_right);
            ll_mono = findViewById(R.id.ll_mono);
            ll_stereo = findViewById(R.id.ll_stereo);
            ll_stop = findViewById(R.id.ll_stop);
            seek_volume = findViewById(R.id.seek_volume);
            ll_stop.setVisibility(View.INVISIBLE);
            rl_back = findViewById(R.id.rl_back);
            // MediaPlayer.create returns an already prepared player, so the first tap can call
            // start without prepare.
            mp = MediaPlayer.create(AudioTestActivity.this, R.raw.bells_birds_mono);
            mp1 = MediaPlayer.create(AudioTestActivity.this, R.raw.birds_stereo);

            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

            // The bar's range matches the music stream's steps, so progress maps one to one onto
            // the volume index. With a maximum of 15, the bar spans 0 to 15.
            seek_volume.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));

            // SoundPool.Builder exists from API 21. Older devices use the constructor with the
            // same one-stream limit on the music stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
            {

                AudioAttributes audioAttrib = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();

                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setAudioAttributes(audioAttrib).setMaxStreams(1);

                soundPool = builder.build();

            } 
            else 
            {
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }

            // load works in the background. The id is returned at once, but play before loading
            // finishes gives no sound.
            soundId = soundPool.load(this, R.raw.musico, 1);

            // Shows a short notice once the sample is ready. onResume later replaces this with a
            // listener that does nothing.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() 
            {

                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) 
                {

                    Toast.makeText(AudioTestActivity.this, "Loaded", Toast.LENGTH_SHORT).show();
                }
            });

            // Back goes through onBackPressed so that the interstitial path is taken.
            rl_back.setOnClickListener(new View.OnClickListener() 
            {

                @Override
                public void onClick(View v) 
                {
                    v.startAnimation(push_animation);
                    onBackPressed();
                }
            });

            // The channel test only plays once the headset plug broadcast reports a connected headset
            ll_leftside.setOnClickListener(new View.OnClickListener() 
            {

                @Override
                public void onClick(View v) 
                {
                    try 
                    {
                        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the
                        // current plug state at once. That makes a tap play right away when a
                        // headset is already connected. Every tap replaces the previous receiver,
                        // so later plug changes reach only the side tapped last.
                        unregisterHeadsetReceiver();
                        mReceiver = new BroadcastReceiver() 
                        {
                            @Override
                            public void onReceive(Context context, Intent intent) 
                            {
                                String action = intent.getAction();
                                if (Intent.ACTION_HEADSET_PLUG.equals(action)) 
                                {
                                    // state 0 means unplugged and 1 means plugged. The -1 default,
                                    // used when the extra is missing, matches neither branch, so
                                    // nothing happens.
                                    if (intent.getIntExtra("state", -1) == 0) 
                                    {
                                        Toast.makeText(context.getApplicationContext(), "AUX not plugged in", Toast.LENGTH_LONG).show();
                                    }
                                    if (intent.getIntExtra("state", -1) == 1) 
                                    {
                                        img_left.setBackgroundResource(R.drawable.left_select);
                                        img_right.setBackgroundResource(R.drawable.right_unselect);
                                        img_both.setBackgroundResource(R.drawable.both_unselect);
                                        // The sample starts first, then both MediaPlayers are
                                        // stopped so the sample is heard without the clips.
                                        playLeft();
                                        ll_stop.setVisibility(View.VISIBLE);
                                        if (mp1 != null) 
                                        {
                                            mp1.stop();
                                        }
                                        if (mp != null) 
                                        {
                                            mp.stop();
                                        }
                                    }
                                }
                            }
                        };
                        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                        // From Android 13 registerReceiver takes an export flag. Older versions
                        // use the two-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) 
                        {
                            registerReceiver(mReceiver, filter, RECEIVER_EXPORTED);
                        } 
                        else 
                        {
                            registerReceiver(mReceiver, filter);
                        }

                    } catch (Exception e) 
                    {
                        e.printStackTrace();
                    }

                }
            });

            ll_rightside.setOnClickListener(new View.OnClickListener() 
            {

                @Override
                public void onClick(View v) 
                {

                    try 
                    {
                        // Same flow as the left test, for the right channel. It replaces the
                        // earlier receiver and plays once a plugged state arrives.
                        unregisterHeadsetReceiver();
                        mReceiver = new BroadcastReceiver() 
                        {
                            @Override
                            public void onReceive(Context context, Intent intent) 
                            {
                                String action = intent.getAction();

                                if (Intent.ACTION_HEADSET_PLUG.equals(action)) 
                                {
                                    if (intent.getIntExtra("state", -1) == 0) 
                                    {
                                        Toast.makeText(context.getApplicationContext(), "AUX not plugged in", Toast.LENGTH_LONG).show();
                                    }
                                    if (intent.getIntExtra("state", -1) == 1) 
                                    {
                                        img_left.setBackgroundResource(R.drawable.left_unselect);
                                        img_right.setBackgroundResource(R.drawable.right_select);
                                        img_both.setBackgroundResource(R.drawable.both_unselect);
                                        // Pans the sample fully right: left volume 0, right volume
                                        // 1.
                                        playRight();
                                        ll_stop.setVisibility(View.VISIBLE);
                                        if (mp1 != null) 
                                        {
                                            mp1.stop();
                                        }
                                        if (mp != null) 
                                        {
                                            mp.stop();
                                        }
                                    }

                                }
                            }
                        };
                        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) 
                        {
                            registerReceiver(mReceiver, filter, RECEIVER_EXPORTED);
                        } 
                        else 
                        {
                            registerReceiver(mReceiver, filter);
                        }

                    } catch (IllegalStateException e) 
                    {
                        e.printStackTrace();
                    }

                }
            });

            ll_bothside.setOnClickListener(new View.OnClickListener() 
            {

                @Override
                public void onClick(View v) 
                {
                    try 
                    {
                        // Both-channel test. Only the unplugged message wording differs from the
                        // side tests.
                        unregisterHeadsetReceiver();
                        mReceiver = new BroadcastReceiver() 
                        {
                            @Override
                            public void onReceive(Context context, Intent intent) 
                            {
                                String action = intent.getAction();

                                if (Intent.ACTION_HEADSET_PLUG.equals(action)) 
                                {
                                    if (intent.getIntExtra("state", -1) == 0) 
                                    {
                                        Toast.makeText(context.getApplicationContext(), "Not plugged in", Toast.LENGTH_LONG).show();
                                    }
                                    if (intent.getIntExtra("state", -1) == 1) 
                                    {
                                        img_left.setBackgroundResource(R.drawable.left_unselect);
                                        img_right.setBackgroundResource(R.drawable.right_unselect);
                                        img_both.setBackgroundResource(R.drawable.both_select);

                                        // Plays the sample at full volume on both sides.
                                        playBoth();
                                        ll_stop.setVisibility(View.VISIBLE);
                                        if (mp1 != null) 
                                        {
                                            mp1.stop();
                                        }
                                        if (mp != null) 
                                        {
                                            mp.stop();
                                        }
                                    }
                                }
                            }
                        };
                        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) 
                        {
                            registerReceiver(mReceiver, filter, RECEIVER_EXPORTED);
                        } 
                        else 
                        {
                            registerReceiver(mReceiver, filter);
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                }
            });

            ll_mono.setOnClickListener(new View.OnClickListener() 
            {

                @Override
                public void onClick(View v) 
                {
                    v.startAnimation(push_animation);
                    try {
                        // A stopped MediaPlayer cannot start again without prepare, so each tap
                        // releases the old player and assigns a fresh one to mp before starting it.
                        if (mp != null) 
                        {
                            mp.release();
                        }
                        mp = MediaPlayer.create(AudioTestActivity.this, R.raw.bells_birds_mono);
                        // All indicators show selected because the clip covers both channels.
                        img_left.setBackgroundResource(R.drawable.left_select);
                        img_right.setBackgroundResource(R.drawable.right_select);
                        img_both.setBackgroundResource(R.drawable.both_select);
                        ll_stop.setVisibility(View.VISIBLE);
                        isMono = true;
                        // Stopping mp1 and pausing the pool leaves only the mono clip audible.
                        if (mp1 != null) 
                        {
                            mp1.stop();
                        }
                        if (mp != null) 
                        {
                            mp.start();
                        }
                        // autoPause pauses every active pool stream, such as a sample still
                        // playing from a side test.
                        soundPool.autoPause();
                    } catch (IllegalStateException e) 
                    {
                        e.printStackTrace();
                    }
                }
            });

            ll_stereo.setOnClickListener(new View.OnClickListener() 
            {

                @Override
                public void onClick(View v) 
                {
                    v.startAnimation(push_animation);
                    try {
                        // The same release-and-recreate step as the mono tap, for the stereo
                        // player.
                        if (mp1 != null) 
                        {
                            mp1.release();
                        }
                        mp1 = MediaPlayer.create(AudioTestActivity.this, R.raw.birds_stereo);
                        img_left.setBackgroundResource(R.drawable.left_select);
                        img_right.setBackgroundResource(R.drawable.right_select);
                        img_both.setBackgroundResource(R.drawable.both_select);
                        ll_stop.setVisibility(View.VISIBLE);
                        // false makes the stop button target mp1.
                        isMono = false;
                        if (mp1 != null) 
                        {
                            mp1.start();
                        }
                        if (mp != null) 
                        {
                            mp.stop();
                        }
                        soundPool.autoPause();
                    } catch (IllegalStateException e) 
                    {
                        e.printStackTrace();
                    }
                }
            });

            ll_stop.setOnClickListener(new View.OnClickListener() 
            {

                @Override
                public void onClick(View v) 
                {
                    v.startAnimation(push_animation);
                    try 
                    {
                        // Stop resets the indicators to all selected and hides itself until the
                        // next play.
                        img_left.setBackgroundResource(R.drawable.left_select);
                        img_right.setBackgroundResource(R.drawable.right_select);
                        img_both.setBackgroundResource(R.drawable.both_select);
                        ll_stop.setVisibility(View.INVISIBLE);
                        // Only the player named by isMono is stopped. A sample from a side test is
                        // paused by the autoPause below.
                        if (isMono) 
                        {
                            mp.stop();
                        } else {
                            mp1.stop();
                        }
                        soundPool.autoPause();
                    } catch (IllegalStateException e) 
                    {
                        e.printStackTrace();
                    }

                }
            });

            seek_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
            {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) 
                {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) 
                {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) 
                {

                    // Writes progress straight to the music stream with no flags, so no system
                    // volume panel appears. It runs for user drags and for changes made in code
                    // alike.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        } catch (Resources.NotFoundException e) 
        {
            e.printStackTrace();
        } catch (IllegalArgumentException e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Plays the loaded sample on the left only, with left volume 1, right volume 0, priority 0, no
     * loop and rate 1. If isright was set, it swaps the flags so left becomes the active side.
     */
    public void playLeft() 
    {
        try 
        {
            if (isright) {
                isright = false;
                isleft = true;
            }
            soundPool.play(soundId, 1, 0, 0, 0, 1);
        } catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playLeft: left volume 0 and right volume 1. The flags flip to right when left was
     * active.
     */
    public void playRight() 
    {
        try 
        {
            if (isleft) 
            {
                isleft = false;
                isright = true;
            }
            soundPool.play(soundId, 0, 1, 0, 0, 1);
        } catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Plays the sample at full volume on both channels and leaves the side flags as they are.
     */
    public void playBoth() 
    {
        try 
        {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        } catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * The sample is freed while the screen is hidden, and onResume loads it again under a new id.
     * autoPause then pauses any streams still active.
     */
    @Override
    public void onPause() 
    {
        soundPool.unload(soundId);
        soundPool.autoPause();
        super.onPause();
    }

    @Override
    public void onDestroy() 
    {
        // Set to null after release so the null checks in onStop and BackScreen skip them.
        if (soundPool != null) 
        {
            soundPool.release();
            soundPool = null;
        }
        if (mp != null) 
        {
            mp.release();
            mp = null;
        }
        if (mp1 != null) 
        {
            mp1.release();
            mp1 = null;
        }
        // The receiver from the last side tap must be unregistered before the activity goes away,
        // or the system reports a leaked receiver.
        unregisterHeadsetReceiver();
        // Clears the static reference only if it still points here, so a newer instance's
        // reference is left alone.
        if (audio_test_activity == this) 
        {
            audio_test_activity = null;
        }
        super.onDestroy();
    }

    /**
     * Safe to call repeatedly because it clears mReceiver after unregistering. Each side tap and
     * onDestroy can call it, and each receiver is unregistered once.
     */
    private void unregisterHeadsetReceiver() 
    {
        if (mReceiver != null) 
        {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * The players are stopped here, and the mono and stereo taps create fresh ones on each press,
     * so playback can start again later.
     */
    @Override
    protected void onStop() 
    {
        super.onStop();
        if (mp != null) 
        {
            mp.stop();
        }
        if (mp1 != null) 
        {
            mp1.stop();
        }
        if (soundPool != null) 
        {
            soundPool.autoPause();
        }
    }

    /**
     * Runs after onCreate on first start and after each onPause, so the banner is requested and
     * the sample reloaded each time the screen returns.
     */
    @Override
    protected void onResume() 
    {
        super.onResume();
        AdMobConsent();
        // Resumes pool streams paused by autoPause in onPause or onStop.
        soundPool.autoResume();
        // The sound is unloaded in onPause, so it is loaded again here
        soundId = soundPool.load(this, R.raw.musico, 1);
        // Setting a new listener replaces the one from onCreate, so later reloads show no Loaded
        // notice.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() 
        {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) 
            {

            }
        });
    }

    /**
     * Only forwards to LoadBannerAd.
     */
    private void AdMobConsent()
    {
        LoadBannerAd();
    }

    /**
     * Places the banner inside the ad_layout view.
     */
    private void LoadBannerAd() 
    {
        AdNetworkClass.ShowBannerAd(AudioTestActivity.this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd() 
    {
        // A failed ad does nothing here, and onBackPressed still goes on to super.onBackPressed.
        interstitialAdManager = new MyInterstitialAdsManager(AudioTestActivity.this) {
            @Override
            public void onFailedInterstitialAd() {

            }

            @Override
            public void onSuccessInterstitialAd() 
            {
                // After the ad, BackScreen stops the audio and finishes the activity.
                BackScreen();
            }
        };
    }

    @Override
    public void onBackPressed() 
    {

        // With a manager, the ad path is taken. Without one, BackScreen stops the audio and
        // finishes directly.
        if (interstitialAdManager != null) 
        {
            interstitialAdManager.ShowInterstitialAd(AudioTestActivity.this);
        } 
        else 
        {
            BackScreen();
        }
        
        // super.onBackPressed runs on both paths.
        super.onBackPressed();

        // Zero resources turn off the exit animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Stops both players, pauses the pool, sets EUGeneralHelper.is_show_open_ad and finishes with
     * no transition. The null checks cover players released in onDestroy or never created.
     */
    private void BackScreen()
    {
        if (mp != null)
        {
            mp.stop();
        }

        if (mp1 != null)
        {
            mp1.stop();
        }

        if (soundPool != null) 
        {
            soundPool.autoPause();
        }

        EUGeneralHelper.is_show_open_ad = true;

        finish();

        overridePendingTransition(0, 0);
    }
}
