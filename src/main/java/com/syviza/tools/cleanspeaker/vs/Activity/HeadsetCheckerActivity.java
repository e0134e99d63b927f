/*
 * Runs a headset channel test: tapping the left, both or right panel registers a headset-plug
 * receiver, and when that receiver reports a plugged headset it highlights the chosen panel, plays
 * one loaded sound through the matching stereo channel and shows the stop button. A single
 * SoundPool limited to one stream is built in onCreate and shared by the three play methods, the
 * stop button and the teardown paths. A warning dialog appears on start until the user has touched
 * its checkbox, which stores a preference. Leaving by back pauses playback and finishes without a
 * transition, and onDestroy releases the pool and the last receiver.
 */
package com.syviza.tools.cleanspeaker.vs.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.preference.PreferenceManager;

import com.syviza.tools.cleanspeaker.vs.EUGeneralHelper;
import com.syviza.tools.cleanspeaker.vs.R;
import com.syviza.tools.cleanspeaker.vs.appads.AdNetworkClass;

public class HeadsetCheckerActivity extends AppCompatActivity {

    /**
     * Built in onCreate with a one-stream limit, so at most one sound plays at a time; onDestroy
     * releases it and sets it to null.
     */
    SoundPool soundPool;
    /**
     * Handle from the asynchronous load of R.raw.musico; the play methods pass it to play, which
     * gives no sound if loading has not yet finished.
     */
    int soundId;
    /**
     * The receiver of the last side tapped. A new tap unregisters it first, and onDestroy
     * unregisters the last one.
     */
    BroadcastReceiver headsetReceiver;
    /**
     * Side flags flipped only by playLeft and playRight; they start on left, so a first playRight
     * flips them and a first playLeft leaves them as they are.
     */
    boolean isleft = true;
    boolean isright = false;
    boolean isMono = true;

    RelativeLayout rl_back, ll_stop;

    LinearLayout ll_leftside, ll_bothside, ll_rightside;
    ImageView img_left, img_both, img_right;
    /**
     * Mirror of the "locked" preference, read once in onCreate.
     */
    Boolean isLocked = true;
    Animation push_animation;

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headset_checker);

        push_animation = AnimationUtils.loadAnimation(this, R.anim.viewpush);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        rl_back = findViewById(R.id.rl_back);
        ll_leftside = findViewById(R.id.ll_leftside);
        ll_bothside = findViewById(R.id.ll_bothside);
        ll_rightside = findViewById(R.id.ll_rightside);
        ll_stop = findViewById(R.id.ll_stop);
        img_left = findViewById(R.id.img_left);
        img_both = findViewById(R.id.img_both);
        img_right = findViewById(R.id.img_right);
        // Defaults to false, so with no stored value the dialog shows; once the checkbox listener
        // has stored true, the dialog stays hidden on later launches.
        isLocked = prefs.getBoolean("locked", false);
        if (!isLocked) {
            CheckHandsetDialog();
        }

        // API 21 and up use the builder with media and music attributes; older devices use the
        // legacy constructor on the music stream with the same one-stream limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        soundId = soundPool.load(this, R.raw.musico, 1);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

            }
        });

        ll_leftside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                try {
                    // The sound only plays when this receiver gets a headset-plug broadcast. Each
                    // tap replaces the receiver of the previous tap.
                    unregisterHeadsetReceiver();
                    headsetReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // The headset-plug broadcast is sticky, so registering delivers the
                            // current state at once: a tap with a headset already connected plays
                            // immediately, and later plug or unplug events fire again while this
                            // receiver stays registered. "state" is 0 when unplugged and 1 when
                            // plugged; a missing extra reads as -1 and matches neither branch.
                            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                                if (intent.getIntExtra("state", -1) == 0) {
                                    Toast.makeText(context.getApplicationContext(), "AUX not plugged in", Toast.LENGTH_LONG).show();
                                }
                                if (intent.getIntExtra("state", -1) == 1) {
                                    img_left.setBackgroundResource(R.drawable.left_select);
                                    img_right.setBackgroundResource(R.drawable.right_unselect);
                                    img_both.setBackgroundResource(R.drawable.both_unselect);
                                    // Full left volume and zero right, so only the left earpiece
                                    // sounds.
                                    playLeft();
                                    ll_stop.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    };

                    IntentFilter hf = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                    // From API 33 the overload taking an export flag is used; earlier versions use
                    // the two-argument form, as the right and both panels always do.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        registerReceiver(headsetReceiver, hf, RECEIVER_EXPORTED);
                    } else {
                        registerReceiver(headsetReceiver, hf);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_rightside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);

                try {
                    unregisterHeadsetReceiver();
                    headsetReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                                if (intent.getIntExtra("state", -1) == 0) {
                                    Toast.makeText(context.getApplicationContext(), "AUX not plugged in", Toast.LENGTH_LONG).show();
                                }
                                if (intent.getIntExtra("state", -1) == 1) {
                                    img_left.setBackgroundResource(R.drawable.left_unselect);
                                    img_right.setBackgroundResource(R.drawable.right_select);
                                    img_both.setBackgroundResource(R.drawable.both_unselect);
                                    // Zero left volume and full right.
                                    playRight();
                                    ll_stop.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    };
                    IntentFilter hf = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                    registerReceiver(headsetReceiver, hf);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            }
        });

        ll_bothside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);

                try {
                    unregisterHeadsetReceiver();
                    headsetReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                                if (intent.getIntExtra("state", -1) == 0) {
                                    Toast.makeText(context.getApplicationContext(), "Not plugged in", Toast.LENGTH_LONG).show();
                                }
                                if (intent.getIntExtra("state", -1) == 1) {
                                    img_left.setBackgroundResource(R.drawable.left_unselect);
                                    img_right.setBackgroundResource(R.drawable.right_unselect);
                                    img_both.setBackgroundResource(R.drawable.both_select);
                                    // Equal full volume on both channels.
                                    playBoth();
                                    ll_stop.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    };

                    IntentFilter hf = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                    registerReceiver(headsetReceiver, hf);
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
                    // Stop sets all three images to their selected drawables and hides itself
                    // until the next plugged-in broadcast shows it again.
                    img_left.setBackgroundResource(R.drawable.left_select);
                    img_right.setBackgroundResource(R.drawable.right_select);
                    img_both.setBackgroundResource(R.drawable.both_select);
                    ll_stop.setVisibility(View.GONE);
                    // autoPause pauses every active stream in the pool; sound only returns through
                    // a later play call.
                    soundPool.autoPause();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // Goes through the overridden onBackPressed so the pause and finish in BackScreen
                // run.
                onBackPressed();
            }
        });

    }

    private void CheckHandsetDialog() {
        // The title bar is removed before setContentView because a window feature must be
        // requested before content is set.
        final Dialog conform_dialog = new Dialog(HeadsetCheckerActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.warning_dialog);

        final AppCompatButton dialog_done = conform_dialog.findViewById(R.id.dialog_done);
        final CheckBox check = conform_dialog.findViewById(R.id.check);

        dialog_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    conform_dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores true on any change, checked or unchecked, written synchronously by
                // commit; the value is read only in the next onCreate, so the open dialog is not
                // affected.
                prefs.edit().putBoolean("locked", true).commit();
            }
        });

        conform_dialog.show();
    }

    public void playLeft() {
        try {

            // The flags move to left only when they were on right.
            if (isright) {
                isright = false;
                isleft = true;
            }
            // Arguments are sound, left volume, right volume, priority, loop and rate: left 1 and
            // right 0, priority 0, loop 0 for a single play, rate 1 for normal speed.
            soundPool.play(soundId, 1, 0, 0, 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playRight() {
        try {

            if (isleft) {
                isleft = false;
                isright = true;
            }
            // Same call with the volumes swapped, so only the right channel sounds.
            soundPool.play(soundId, 0, 1, 0, 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playBoth() {
        try {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the banner request repeats each time the user returns to this
        // screen.
        AdMobConsent();
    }


    private void AdMobConsent() {
        LoadBannerRectangleAd();
    }

    private void LoadBannerRectangleAd() {
        RelativeLayout rl_banner_ad = findViewById(R.id.ad_layout);
        // Passes the activity and the ad container to AdNetworkClass to show a rectangle banner.
        AdNetworkClass.ShowBannerRectangleAd(this, rl_banner_ad);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // BackScreen runs after the default back handling; it finishes the activity and disables
        // the transition.
        BackScreen();
    }

    @Override
    protected void onDestroy() {
        // Set to null after release so the check in BackScreen skips it.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // After the pool is released, the receiver of the last tap is removed so it does not
        // outlive the activity.
        unregisterHeadsetReceiver();
        super.onDestroy();
    }

    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            // unregisterReceiver throws for a receiver that is not registered, so the field is
            // cleared right after; a tap followed by onDestroy then unregisters the receiver only
            // once.
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    private void BackScreen() {
        if (soundPool != null) {
            soundPool.autoPause();
        }

        // Sets the static flag in EUGeneralHelper to true each time this screen is left through
        // back.
        EUGeneralHelper.is_show_open_ad = true;

        finish();
        // Zero for both enter and exit animations, so the screen closes with no transition.
        overridePendingTransition(0, 0);
    }

}
