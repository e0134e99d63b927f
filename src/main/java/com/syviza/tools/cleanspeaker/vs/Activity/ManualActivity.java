/*
 * Drives a tone generator screen. A frequency slider, a text field and plus/minus buttons all set
 * the pitch of one SoundPlayer, alongside a volume slider, a play/stop button that also starts a
 * repeating vibration, and an optional timed sweep. The slider and the text field feed each other:
 * slider moves write formatted text, while code that sets progress itself clears fromSeekBar first
 * so the listener keeps the text it wrote. Progress is an integer count of 0.01 steps between the
 * ScalesProvider positions of the stored range bounds, so onCreate builds scalesProvider and that
 * range before any progress is set, and RestoreState runs last.
 */
package com.syviza.tools.cleanspeaker.vs.Activity;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syviza.tools.cleanspeaker.vs.EUGeneralHelper;
import com.syviza.tools.cleanspeaker.vs.GeneralHelper;
import com.syviza.tools.cleanspeaker.vs.R;
import com.syviza.tools.cleanspeaker.vs.appads.AdNetworkClass;
import com.syviza.tools.cleanspeaker.vs.appads.MyInterstitialAdsManager;
import com.syviza.tools.cleanspeaker.vs.domain.Waveform;
import com.syviza.tools.cleanspeaker.vs.sound.SoundPlayer;
import com.syviza.tools.cleanspeaker.vs.utils.ScalesProvider;
import com.syviza.tools.cleanspeaker.vs.utils.StoredPrefManager;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class ManualActivity extends AppCompatActivity {
    /**
     * Slider resolution in ScalesProvider units. Every progress value is (position -
     * minMaxFreqSliderValue[0]) / 0.01, so positions 0 to 100 give a maximum progress of 10000.
     */
    private static final float FREQUENCY_SLIDER_STEP = 0.01f;

    public SeekBar seekBarFrequency;
    SeekBar seek_bar_volume;
    public EditText frequencyValue;
    DecimalFormat decimalFormat = new DecimalFormat();
    /**
     * When true, the slider listener rewrites the text field from the slider position. Code that
     * sets progress from a known frequency sets it false first, and the listener sets it back to
     * true after each change.
     */
    public boolean fromSeekBar = true;
    /**
     * Starts as Hz bounds but onCreate replaces both entries with ScalesProvider positions of the
     * stored range, so afterwards these are slider-scale values, not frequencies.
     */
    float[] minMaxFreqSliderValue = new float[]{1, 22000};
    public TextView txt_preset_name;
    TextView txt_start;
    boolean is_playing = false;
    int seek_volume = 0;
    SoundPlayer soundPlayer = new SoundPlayer(440, Waveform.SINE);
    public Context mContext;
    RelativeLayout rl_back, img_frequency_minus, img_frequency_plus, img_play_pause;
    Animation objAnimation;
    /**
     * Vibration timing: wait 0 ms, vibrate 200 ms, wait 0 ms. With repeat index 0 this loops as
     * continuous vibration until vibrator.cancel() is called.
     */
    long[] pattern = new long[]{0, 200, 0};
    Vibrator vibrator;
    private TextView fromLabel;
    private TextView toLabel;
    ScalesProvider scalesProvider;

    // Sweep Properties--------------
    public static Activity manual_activity;
    boolean is_sweep_rising = true;
    boolean is_sweep_looping = false;
    /**
     * Static and overwritten from preferences by SweepStartPlay; these initial values only apply
     * before the first sweep.
     */
    public static float sweep_min_frequency = 10000.0f;
    public static float sweep_max_frequency = 20000.0f;
    boolean is_sweep_log_lin = false;
    /**
     * Hz added or removed per 10 ms tick. Example: from 10000 Hz to 20000 Hz takes about 1000
     * ticks, roughly ten seconds.
     */
    int incrementalStep = 10;
    float currentFrequency = 0;
    Handler my_handler = new Handler(Looper.getMainLooper());
    /**
     * Sweep tick, rescheduled every 10 ms on the main looper. In looping mode the direction flips
     * only after the frequency has passed a bound, so it overshoots by up to one step. In one-shot
     * mode the sweep stops once it rises past sweep_max_frequency.
     */
    private Runnable mSweepRunnable = new Runnable() {
        @Override
        public void run() {
            if (is_sweep_looping) {
                if (is_sweep_rising) {
                    currentFrequency = currentFrequency + incrementalStep;
                    if (currentFrequency > sweep_max_frequency) {
                        is_sweep_rising = false;
                    }
                    // The tone takes the frequency now in the text field. setProgress on the next
                    // line then fires the slider listener, which rewrites the text from
                    // currentFrequency's slider position and retunes the player while is_playing
                    // is set.
                    float frequency = Float.parseFloat(getFrequencyValueText());
                    soundPlayer.setTuneFreq(frequency);
                    seekBarFrequency.setProgress((int) ((scalesProvider.getProgressFromFrequency(currentFrequency) - minMaxFreqSliderValue[0]) / FREQUENCY_SLIDER_STEP));
                } else {
                    currentFrequency = currentFrequency - incrementalStep;
                    if (currentFrequency < sweep_min_frequency) {
                        is_sweep_rising = true;
                    }
                    float frequency = Float.parseFloat(getFrequencyValueText());
                    soundPlayer.setTuneFreq(frequency);
                    seekBarFrequency.setProgress((int) ((scalesProvider.getProgressFromFrequency(currentFrequency) - minMaxFreqSliderValue[0]) / FREQUENCY_SLIDER_STEP));
                }
            } else {
                currentFrequency = currentFrequency + incrementalStep;
                if (currentFrequency > sweep_max_frequency) {
                    is_sweep_rising = false;
                    SweepStopPlaying();
                } else {
                    float frequency = Float.parseFloat(getFrequencyValueText());
                    soundPlayer.setTuneFreq(frequency);
                    seekBarFrequency.setProgress((int) ((scalesProvider.getProgressFromFrequency(currentFrequency) - minMaxFreqSliderValue[0]) / FREQUENCY_SLIDER_STEP));
                }
            }
            // StopHandler sets my_handler to null, so once a one-shot sweep ends through
            // SweepStopPlaying this check stops the rescheduling.
            if (my_handler != null) {
                my_handler.postDelayed(this, 10);
            }
        }
    };
    // Sweep Properties--------------

    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        // Static handle to the live instance; onDestroy clears it only if it still points here.
        manual_activity = this;
        EUGeneralHelper.is_show_open_ad = true;
        LoadInterstitialAd();
        mContext = this;
        rl_back = findViewById(R.id.rl_back);
        vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        txt_start = findViewById(R.id.txt_start);
        objAnimation = AnimationUtils.loadAnimation(this, R.anim.viewpush);

        VolumeSlider();

        // No grouping separators, so the range labels read like "22000Hz" rather than "22,000Hz".
        decimalFormat.setGroupingUsed(false);

        if (StoredPrefManager.isDecimalPrecision(mContext)) {
            decimalFormat.setMaximumFractionDigits(2);
        } else {
            decimalFormat.setMaximumFractionDigits(0);
        }

        scalesProvider = new ScalesProvider(mContext);

        // Converts the stored Hz range into slider positions. Every later progress calculation
        // subtracts entry 0 and divides by the step.
        minMaxFreqSliderValue[0] = scalesProvider.getProgressFromFrequency(StoredPrefManager.getPrefFrequencyRangeFrom(mContext));
        minMaxFreqSliderValue[1] = scalesProvider.getProgressFromFrequency(StoredPrefManager.getPrefFrequencyRangeTo(mContext));

        txt_preset_name = findViewById(R.id.txt_preset_name);

        frequencyValue = findViewById(R.id.home_et_frequencyValue);

        fromLabel = findViewById(R.id.labelFrom);
        toLabel = findViewById(R.id.labelTo);

        txt_preset_name.setVisibility(View.GONE);

        String from = decimalFormat.format(StoredPrefManager.getPrefFrequencyRangeFrom(mContext));
        fromLabel.setText(from + "Hz");
        String to = decimalFormat.format(StoredPrefManager.getPrefFrequencyRangeTo(mContext));
        toLabel.setText(to + "Hz");

        soundPlayer.setWaveform(Waveform.SINE);

        seekBarFrequency = findViewById(R.id.seekBar);

        img_frequency_plus = findViewById(R.id.play_img_frequency_plus);
        img_frequency_minus = findViewById(R.id.play_img_frequency_down);

        // With decimal precision on, the field accepts a decimal point and its text is shrunk by
        // 14 sp to fit two fraction digits. Pixel size divided by scaledDensity gives sp, so 48 sp
        // becomes 34 sp.
        if (StoredPrefManager.isDecimalPrecision(mContext)) {
            frequencyValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            float size = frequencyValue.getTextSize();
            float sizeSp = size / getResources().getDisplayMetrics().scaledDensity;
            float sizeSpSmall = sizeSp - 14;
            frequencyValue.setTextSize(COMPLEX_UNIT_SP, sizeSpSmall);
        }

        // Maximum progress covers the whole stored range at 0.01 per step. The listener compares
        // progress against this same expression to detect the top end.
        seekBarFrequency.setMax((int) ((minMaxFreqSliderValue[1] - minMaxFreqSliderValue[0]) / FREQUENCY_SLIDER_STEP));
        img_play_pause = findViewById(R.id.img_play_pause);

        seek_volume = StoredPrefManager.getLastVolume(this);

        // Throws if the stored string is not a Waveform constant name.
        Waveform waveform = Waveform.valueOf(StoredPrefManager.getLastWaveform(mContext));
        DefaultState(waveform);

        seekBarFrequency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Maps integer progress back to a slider position. Example: with entry 0 at
                    // 0.0, progress 2500 gives position 25.0, which getFrequencyFromProgress turns
                    // into Hz.
                    float seekBarProgress = minMaxFreqSliderValue[0] + (progress * FREQUENCY_SLIDER_STEP);
                    // Set the EditText value to the SeekBar's progress.
                    String textFrequencyValue = getFrequencyValueText();
                    float f = 0;
                    if (!textFrequencyValue.equals("")) {
                        f = Float.parseFloat(textFrequencyValue);
                    }
                    float currentFrequency = f;
                    if (fromSeekBar) {
                        currentFrequency = scalesProvider.getFrequencyFromProgress(seekBarProgress);
                        // At the two ends the exact stored range bounds are used, so the text
                        // shows the configured limits rather than a value recomputed through the
                        // scale.
                        if (progress == 0) {
                            currentFrequency = StoredPrefManager.getPrefFrequencyRangeFrom(mContext);
                        }
                        if (progress == (int) ((minMaxFreqSliderValue[1] - minMaxFreqSliderValue[0]) / FREQUENCY_SLIDER_STEP)) {
                            currentFrequency = StoredPrefManager.getPrefFrequencyRangeTo(mContext);
                        }
                        setFrequencyValueText(currentFrequency);
                    }
                    // Resets the flag after every change, so a caller that cleared it affects only
                    // this one update. If setProgress leaves progress unchanged, the listener does
                    // not run and the flag stays false until the next change.
                    fromSeekBar = true;

                    // When the text field kept its value (fromSeekBar false), currentFrequency
                    // still holds the parsed text, so the player is tuned to the typed value.
                    if (is_playing) {
                        soundPlayer.setTuneFreq(currentFrequency);
                    }
                    Log.e("Seek Freq:", textFrequencyValue);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                txt_preset_name.setVisibility(View.GONE);
            }
        });

        frequencyValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            
            @Override
            public void afterTextChanged(Editable s) {
                String textFrequencyValue = getFrequencyValueText();
                // Empty or unparsable text silences the tone by tuning to 0. validateInput also
                // marks the field with an error.
                if (textFrequencyValue.equals("") || !validateInput(textFrequencyValue)) {
                    soundPlayer.setTuneFreq(0);
                } else {
                    float currentFrequency = Float.parseFloat(textFrequencyValue);
                    // Clamps to 1..22000 Hz. Example: typing 25000 rewrites the text to "22000",
                    // which re-enters this watcher; the nested pass is in range, so it only tunes
                    // to 22000 and the recursion ends.
                    if (currentFrequency > 22000) {
                        frequencyValue.setText(String.valueOf(22000));
                        currentFrequency = 22000;
                    }

                    if (currentFrequency < 1) {
                        frequencyValue.setText(String.valueOf(1));
                        currentFrequency = 1;
                    }
                    soundPlayer.setTuneFreq(currentFrequency);
                }
            }
        });

        frequencyValue.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter commits the typed value: it hides the keyboard, fills an empty field with
                // 1, and moves the slider without letting the listener overwrite the text.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String textFrequencyValue = getFrequencyValueText();
                    frequencyValue.setCursorVisible(false);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.toggleSoftInput(0,0);

                    float currentFrequency = 1;
                    if (textFrequencyValue.equals("")) {
                        currentFrequency = 1;
                        setFrequencyValueText(currentFrequency);
                    } else {
                        currentFrequency = Float.parseFloat(textFrequencyValue);
                    }
                    float sliderFrequency = scalesProvider.getProgressFromFrequency(currentFrequency);
                    // Keeps the typed text instead of replacing it with the frequency recomputed
                    // from the quantized slider position.
                    fromSeekBar = false;
                    seekBarFrequency.setProgress((int) ((sliderFrequency - minMaxFreqSliderValue[0]) / FREQUENCY_SLIDER_STEP));
                    return true;
                }
                return false;
            }
        });

        frequencyValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frequencyValue.setCursorVisible(true);
            }
        });

        // GeneralHelper.is_sweep_generator, set outside this screen, chooses between a fixed tone
        // and a sweep. Both paths toggle on is_playing and start or cancel the same looping
        // vibration.
        img_play_pause.setOnClickListener(v -> {
            if (!GeneralHelper.is_sweep_generator) {
                if (is_playing) {
                    NormalStopPlay();
                    vibrator.cancel();
                } else {
                    NormalStartPlay();
                    // VibrationEffect exists only from API 26. Older devices use the deprecated
                    // pattern overload, and its exceptions are only logged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        pattern = new long[]{0, 200, 0};
                        vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0)); // -1 no repeat / 0 repeat
                    } else {
                        try {
                            vibrator.vibrate(pattern, 0); // -1 no repeat / 0 repeat
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                if (is_playing) {
                    SweepStopPlay();
                    vibrator.cancel();
                } else {
                    SweepStartPlay();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        pattern = new long[]{0, 200, 0};
                        vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0)); // -1 no repeat / 0 repeat
                    } else {
                        try {
                            vibrator.vibrate(pattern, 0); // -1 no repeat / 0 repeat
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Step is read once, so a preference change takes effect only when the activity is
        // recreated.
        float step = StoredPrefManager.getPrefStep(mContext);
        img_frequency_plus.setOnClickListener(v -> {
            String textFrequencyValue = getFrequencyValueText();
            float currentFrequency = 1;
            if (textFrequencyValue.equals("")) {
                currentFrequency = 1;
            } else {
                // Adds one step, capped at the stored upper bound. Example: 21990 + 50 with an
                // upper bound of 22000 gives 22000.
                currentFrequency = Math.min(StoredPrefManager.getPrefFrequencyRangeTo(mContext), Float.parseFloat(textFrequencyValue) + step);
            }
            float sliderFrequency = scalesProvider.getProgressFromFrequency(currentFrequency);
            fromSeekBar = false;
            seekBarFrequency.setProgress((int) ((sliderFrequency - minMaxFreqSliderValue[0]) / FREQUENCY_SLIDER_STEP));
            setFrequencyValueText(currentFrequency);
        });

        img_frequency_plus.setOnLongClickListener(v -> {
            // Auto-repeat: a java.util.Timer thread fires every 100 ms after a 10 ms delay and
            // keeps stepping while only this button is pressed. On release, or when both buttons
            // are pressed, it cancels itself.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (img_frequency_plus.isPressed() && !img_frequency_minus.isPressed()) {
                        String textFrequencyValue = getFrequencyValueText();
                        float currentFrequency = 1;
                        if (textFrequencyValue.equals("")) {
                            currentFrequency = 1;
                        } else {
                            currentFrequency = Math.min(StoredPrefManager.getPrefFrequencyRangeTo(mContext), Float.parseFloat(textFrequencyValue) + step);
                        }
                        // Runs off the main thread, so the view changes go through updateUI, which
                        // posts them to the main looper.
                        updateUI(currentFrequency);
                    } else {
                        timer.cancel();
                    }
                }
            }, 10, 100);
            return true;
        });

        img_frequency_minus.setOnClickListener(v -> {
            String textFrequencyValue = getFrequencyValueText();
            float currentFrequency = 1;
            if (textFrequencyValue.equals("")) {
                currentFrequency = 1;
            } else {
                // Subtracts one step, floored at the stored lower bound.
                currentFrequency = Math.max(StoredPrefManager.getPrefFrequencyRangeFrom(mContext), Float.parseFloat(textFrequencyValue) - step);
            }
            float sliderFrequency = scalesProvider.getProgressFromFrequency(currentFrequency);
            fromSeekBar = false;
            seekBarFrequency.setProgress((int) ((sliderFrequency - minMaxFreqSliderValue[0]) / FREQUENCY_SLIDER_STEP));
            setFrequencyValueText(currentFrequency);
        });

        img_frequency_minus.setOnLongClickListener(v -> {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (img_frequency_minus.isPressed() && !img_frequency_plus.isPressed()) {
                        String textFrequencyValue = getFrequencyValueText();
                        float currentFrequency = 1;
                        if (textFrequencyValue.equals("")) {
                            currentFrequency = 1;
                        } else {
                            currentFrequency = Math.max(StoredPrefManager.getPrefFrequencyRangeFrom(mContext), Float.parseFloat(textFrequencyValue) - step);
                        }
                        updateUI(currentFrequency);
                    } else {
                        timer.cancel();
                    }
                }
            }, 10, 100);
            return true;
        });

        // Overwrites the stored waveform with SINE, so the player and RestoreState both end up
        // with SINE whatever the value read earlier in onCreate.
        StoredPrefManager.setLastWaveform(this, "SINE");
        DefaultState(Waveform.SINE);

        rl_back.setOnClickListener(v -> {
            v.startAnimation(objAnimation);
            onBackPressed();
        });

        // Runs after every listener is attached, so the restored text and progress go through the
        // watcher and the slider listener.
        RestoreState();
    }

    /**
     * Passes the same constant to the player. A waveform outside the four cases leaves the player
     * unchanged.
     */
    private void DefaultState(Waveform waveform) {
        switch (waveform) {
            case SINE:
                soundPlayer.setWaveform(Waveform.SINE);
                break;
            case SQUARE:
                soundPlayer.setWaveform(Waveform.SQUARE);
                break;
            case SAWTOOTH:
                soundPlayer.setWaveform(Waveform.SAWTOOTH);
                break;
            case TRIANGLE:
                soundPlayer.setWaveform(Waveform.TRIANGLE);
                break;
        }
    }

    /**
     * Loads the sweep settings from preferences and moves the slider to the start frequency. It
     * then schedules the first tick 10 ms ahead, starts the tone and applies the volume,
     * preferring the live volume slider over the stored value.
     */
    private void SweepStartPlay() {
        is_sweep_looping = StoredPrefManager.getIsSweepLooping(this);
        is_sweep_log_lin = StoredPrefManager.getIsSweepLogarithmic(this);
        sweep_min_frequency = StoredPrefManager.getLastSweepStartFrequency(this);
        sweep_max_frequency = StoredPrefManager.getLastSweepEndFrequency(this);

        // fromSeekBar is normally true here, so the listener writes the sweep start frequency into
        // the text, and the first tick tunes to it.
        seekBarFrequency.setProgress((int) ((scalesProvider.getProgressFromFrequency(sweep_min_frequency) - minMaxFreqSliderValue[0]) / FREQUENCY_SLIDER_STEP));

        currentFrequency = sweep_min_frequency;
        txt_preset_name.setVisibility(View.VISIBLE);
        txt_preset_name.setText(GeneralHelper.selected_preset_name);

        txt_start.setText("Stop");
        is_playing = true;

        my_handler.postDelayed(mSweepRunnable, 10);

        soundPlayer.playTune();
        if (seek_bar_volume != null) {
            soundPlayer.setGain(seek_bar_volume.getProgress());
        } else {
            soundPlayer.setGain(seek_volume);
        }

        StoredPrefManager.isDisplayAnimations(mContext);
    }

    /**
     * Stops the tone and the tick loop and clears the global sweep flag, so the next play press
     * starts a fixed tone instead.
     */
    private void SweepStopPlay() {
        txt_start.setText("Play");
        is_playing = false;
        // Leaves fromSeekBar false, so the next slider change keeps the current text once before
        // the flag resets.
        fromSeekBar = false;

        soundPlayer.stopTune();
        GeneralHelper.is_sweep_generator = false;

        txt_preset_name.setVisibility(View.GONE);

        StopHandler();
    }

    /**
     * Tunes from the text field, using 1 Hz when it is empty, before starting playback.
     */
    private void NormalStartPlay() {
        txt_start.setText("Stop");
        is_playing = true;
        Log.e("Is Play:", "Playing :" + String.valueOf(is_playing));

        StoredPrefManager.isDisplayAnimations(mContext);

        String textFrequencyValue = getFrequencyValueText();
        if (textFrequencyValue.equals("")) {
            try {
                soundPlayer.setTuneFreq(1);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        } else {
            float currentFrequency = Float.parseFloat(textFrequencyValue);
            soundPlayer.setTuneFreq(currentFrequency);
        }
        soundPlayer.playTune();
        if (seek_bar_volume != null) {
            soundPlayer.setGain(seek_bar_volume.getProgress());
        } else {
            soundPlayer.setGain(seek_volume);
        }
    }

    private void NormalStopPlay() {
        txt_start.setText("Play");
        is_playing = false;
        Log.e("Is Play:", "Playing :" + String.valueOf(is_playing));
        soundPlayer.stopTune();

    }

    /**
     * Called from the sweep tick when a one-shot sweep passes its upper bound. It matches
     * SweepStopPlay except that fromSeekBar is left as is.
     */
    private void SweepStopPlaying() {
        txt_start.setText("Play");
        is_playing = false;
        soundPlayer.stopTune();
        GeneralHelper.is_sweep_generator = false;
        txt_preset_name.setVisibility(View.GONE);
        StopHandler();
    }

    /**
     * Safe to call from the repeat Timer thread: slider and text are updated in one posted block
     * on the main looper, with fromSeekBar cleared so the listener keeps the given value.
     */
    public void updateUI(float currentFrequency) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fromSeekBar = false;
                int progress = (int) ((scalesProvider.getProgressFromFrequency(currentFrequency) - minMaxFreqSliderValue[0]) / FREQUENCY_SLIDER_STEP);
                seekBarFrequency.setProgress(progress);
                setFrequencyValueText(currentFrequency);
            }
        });

    }

    @Override
    public void onStop() {
        // Playback continues in the background only when that preference is set. The last
        // frequency is saved either way.
        if (!StoredPrefManager.isRunInBackground(mContext)) {
            soundPlayer.stopTune();
            is_playing = false;
            txt_start.setText("Play");
        }
        saveState();
        super.onStop();
    }

    /**
     * Runs before onStop and always stops the vibration. The tone and the sweep stop too, unless
     * the run-in-background preference is set.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveState();

        if (!StoredPrefManager.isRunInBackground(mContext)) {
            NormalStopPlay();
            if (my_handler != null) {
                my_handler.removeCallbacks(mSweepRunnable);
            }
        }
        vibrator.cancel();
    }

    @Override
    protected void onDestroy() {
        // Stops pending sweep ticks so the runnable does not touch views of a destroyed activity.
        if (my_handler != null) {
            my_handler.removeCallbacks(mSweepRunnable);
        }
        // Only clears the static handle when it still refers to this instance, so a newer
        // instance's reference survives.
        if (manual_activity == this) {
            manual_activity = null;
        }
        super.onDestroy();
    }

    /**
     * Persists the field's current value. An empty field leaves the stored frequency unchanged.
     */
    private void saveState() {
        String textFrequencyValue = getFrequencyValueText();
        if (textFrequencyValue.length() > 0) {
            StoredPrefManager.setLastPlayedFrequency(mContext, Float.parseFloat(textFrequencyValue));
        }
    }

    /**
     * Puts the text and the slider back at the last played frequency, with fromSeekBar cleared so
     * the slider does not rewrite the text. It also shows the preset label only when a preset name
     * is set.
     */
    private void RestoreState() {
        Waveform waveform = Waveform.valueOf(StoredPrefManager.getLastWaveform(mContext));
        setFrequencyValueText(StoredPrefManager.getLastPlayedFrequency(mContext));
        fromSeekBar = false;
        int progress = (int) ((scalesProvider.getProgressFromFrequency(StoredPrefManager.getLastPlayedFrequency(mContext)) - minMaxFreqSliderValue[0]) / FREQUENCY_SLIDER_STEP);
        if (GeneralHelper.selected_preset_name.length() == 0 && GeneralHelper.selected_preset_name.equals("")) {
            txt_preset_name.setVisibility(View.GONE);
        } else {
            txt_preset_name.setVisibility(View.VISIBLE);
            txt_preset_name.setText(GeneralHelper.selected_preset_name);
        }
        seekBarFrequency.setProgress(progress);
        soundPlayer.setWaveform(waveform);
    }

    /**
     * Normalizes the field for parsing. Commas become dots, because String.format in
     * setFrequencyValueText uses the default locale and may write "440,00". A trailing dot is
     * dropped, so a lone "." becomes empty, which callers treat as no value.
     */
    public String getFrequencyValueText() {
        String editText = frequencyValue.getText().toString();
        Log.e("Frequency Text:", editText);
        if (editText.length() > 0) {
            editText = editText.replace(",", ".");
        }
        if (editText.length() > 0 && editText.charAt(editText.length() - 1) == '.') {
            editText = editText.substring(0, editText.length() - 1);
        }
        return editText;
    }

    /**
     * Reports whether the text parses as a float. On failure it also marks the field with "Wrong
     * input".
     */
    public boolean validateInput(String input) {
        try {
            Float.parseFloat(input);
            return true;
        } catch (Exception e) {
            frequencyValue.setError("Wrong input");
            return false;
        }
    }

    /**
     * Two decimals with precision on, otherwise the int cast truncates, so 440.9 shows as "440".
     * Each setText fires the text watcher, which retunes the player.
     */
    public void setFrequencyValueText(float currentFrequency) {
        if (StoredPrefManager.isDecimalPrecision(mContext)) {
            frequencyValue.setText(String.format("%.2f", currentFrequency));
        } else {
            frequencyValue.setText(String.format("%d", (int) currentFrequency));
        }
    }

    /**
     * Removes every pending message on the handler, clears the selected preset name, then drops
     * both the handler and the runnable. The handler is null after this call, so a later
     * SweepStartPlay cannot post to it.
     */
    private void StopHandler() {
        if (my_handler != null) {
            if (mSweepRunnable != null) {
                my_handler.removeCallbacks(mSweepRunnable);
                my_handler.removeCallbacksAndMessages(null);
            } else {
                Log.e("Runnable:", "Sweep Runnable null!");
            }
        } else {
            Log.e("Handler:", "Sweep Handler null!");
        }
        GeneralHelper.selected_preset_name = "";
        my_handler = null;
        mSweepRunnable = null;
    }

    /**
     * Restores the last volume onto the slider. Each change sets the player gain right away, but
     * the value is stored in seek_volume and preferences only when a touch ends.
     */
    private void VolumeSlider() {
        seek_bar_volume = findViewById(R.id.seek_bar_volume);
        int last_volume = StoredPrefManager.getLastVolume(this);
        seek_volume = last_volume;

        seek_bar_volume.setProgress(last_volume);

        seek_bar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (soundPlayer != null) {
                    soundPlayer.setGain(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seek_volume = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seek_volume = seek_bar_volume.getProgress();
                StoredPrefManager.setLastVolume(mContext, seek_volume);

            }
        });
    }

    /**
     * Reloads the banner on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, ad_layout);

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

    /**
     * Shows the interstitial when the manager exists; BackScreen runs from its success callback.
     * super.onBackPressed runs regardless of the ad outcome and finishes the activity with no
     * transition animation.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Stops the tone and vibration, sets the open-ad flag, and finishes with the exit animation
     * turned off.
     */
    private void BackScreen() {
        NormalStopPlay();
        if (vibrator != null) {
            vibrator.cancel();
        }
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
