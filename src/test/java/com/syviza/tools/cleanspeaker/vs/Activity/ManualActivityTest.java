/*
 * Robolectric tests for the manual tone screen. The tone is measured from the PCM the shadow
 * AudioTrack receives. nextHalfSecond collects 22050 fresh samples, frequency counts upward zero
 * crossings, and peak takes the largest magnitude. The listener runs on the player's writer
 * thread, so written and track are shared with the test thread under a lock. Preferences and the
 * static sweep flag are set before the screen is built, and the After method clears the flag.
 */
package com.syviza.tools.cleanspeaker.vs.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syviza.tools.cleanspeaker.vs.GeneralHelper;
import com.syviza.tools.cleanspeaker.vs.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ManualActivityTest {
    /**
     * Must equal SoundPlayer's rate, so that half a second of samples is half a second of tone.
     */
    private static final int SAMPLE_RATE = 44100;

    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    /**
     * The last track written to, kept so a test can check its play state after stopping.
     */
    private AudioTrack track;
    /**
     * Runs on the writer thread; the lock pairs with the reads in nextHalfSecond.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (audioTrack, data, format) -> {
        synchronized (written) {
            track = audioTrack;
            written.write(data, 0, data.length);
        }
    };

    @After
    public void removeListener() {
        ShadowAudioTrack.removeAudioDataListener(listener);
        // The flag is static, so a test that turns the sweep on would otherwise leave it on for
        // the next test.
        GeneralHelper.is_sweep_generator = false;
    }

    private static void setPreference(String key, boolean value) {
        // commit writes synchronously, so the value is stored before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }

    private static float shownFrequency(ManualActivity activity) {
        return Float.parseFloat(text(activity));
    }

    private static ManualActivity open() {
        return Robolectric.buildActivity(ManualActivity.class).setup().get();
    }

    private static String text(ManualActivity activity) {
        return activity.frequencyValue.getText().toString();
    }

    /** The next half second of the 16-bit little-endian tone written to the AudioTrack. */
    private short[] nextHalfSecond() throws InterruptedException {
        // 22050 samples, so the wait below lasts until 44100 bytes have arrived or 10 seconds
        // pass, checking every 20 ms.
        short[] samples = new short[SAMPLE_RATE / 2];
        byte[] pcm;
        synchronized (written) {
            // Reset so only tone written after this call is measured, not tone from before a
            // change.
            written.reset();
        }
        long deadline = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            synchronized (written) {
                pcm = written.toByteArray();
            }
        } while (pcm.length < samples.length * 2 && System.currentTimeMillis() < deadline);
        for (int i = 0; i < samples.length; i++) {
            // The 0xff mask keeps the low byte from being sign-extended into the high byte.
            samples[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
        }
        return samples;
    }

    /** Frequency from the upward zero crossings in half a second. */
    private static float frequency(short[] samples) {
        int crossings = 0;
        for (int i = 1; i < samples.length; i++) {
            if (samples[i - 1] < 0 && samples[i] >= 0) {
                crossings++;
            }
        }
        // There is one upward crossing per cycle, doubled for half a second: 500 crossings read as
        // 1000 Hz, so results move in 2 Hz steps.
        return crossings * 2f;
    }

    private static int peak(short[] samples) {
        int peak = 0;
        for (short sample : samples) {
            // Math.abs works on the int value, so -32768 counts as 32768 without overflowing.
            peak = Math.max(peak, Math.abs(sample));
        }
        return peak;
    }

    @Test
    public void typedFrequencyPlaysUntilPressedAgain() throws InterruptedException {
        ShadowAudioTrack.addAudioDataListener(listener);
        ManualActivity activity = open();
        TextView label = activity.findViewById(R.id.txt_start);
        Vibrator vibrator = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        activity.frequencyValue.setText("1000");
        activity.findViewById(R.id.img_play_pause).performClick();

        // The 20 Hz tolerance allows up to 10 crossings of drift at the window's edges.
        assertEquals(1000f, frequency(nextHalfSecond()), 20f);
        assertEquals("Stop", label.getText().toString());
        assertTrue(shadowOf(vibrator).isVibrating());

        activity.findViewById(R.id.img_play_pause).performClick();

        assertEquals("Play", label.getText().toString());
        // The second press stopped the track, not merely paused it.
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void frequencyAndVolumeChangeTheToneWhileItPlays() throws InterruptedException {
        ShadowAudioTrack.addAudioDataListener(listener);
        ManualActivity activity = open();
        activity.findViewById(R.id.img_play_pause).performClick();
        short[] full = nextHalfSecond();
        assertEquals(440f, frequency(full), 20f);
        // The default 440 Hz at volume 100 peaks at 32767, the full 16-bit range.
        assertEquals(32767, peak(full), 50);

        activity.frequencyValue.setText("2000");
        activity.seek_bar_volume.setProgress(50);
        // This half second is discarded because it can still hold chunks made before the change.
        nextHalfSecond();
        short[] changed = nextHalfSecond();

        assertEquals(2000f, frequency(changed), 20f);
        // Volume 50 gives 32767 × 50 / 100 = 16383.5, truncated to 16383.
        assertEquals(16383, peak(changed), 50);
        activity.findViewById(R.id.img_play_pause).performClick();
    }

    @Test
    public void toneKeepsPlayingInTheBackgroundOnlyWhenAllowed() {
        // With run_in_background on, pausing and stopping the screen leave the tone playing and
        // the label on Stop.
        setPreference("run_in_background", true);
        ActivityController<ManualActivity> controller = Robolectric.buildActivity(ManualActivity.class).setup();
        TextView label = controller.get().findViewById(R.id.txt_start);

        controller.get().findViewById(R.id.img_play_pause).performClick();
        controller.pause().stop();

        assertEquals("Stop", label.getText().toString());
        assertTrue(controller.get().is_playing);
        // Pressed again so the tone's writer thread does not outlive the test.
        controller.get().findViewById(R.id.img_play_pause).performClick();
    }

    @Test
    public void loopingSweepMovesTheSliderFromItsStartAndStopsWithTheScreen() {
        setPreference("sweep_looping", true);
        GeneralHelper.is_sweep_generator = true;
        ActivityController<ManualActivity> controller = Robolectric.buildActivity(ManualActivity.class).setup();
        ManualActivity activity = controller.get();

        activity.findViewById(R.id.img_play_pause).performClick();
        // A looping sweep starts from the stored sweep start, 10000 Hz by default, and one second
        // of main-looper time takes it to about 11000.
        assertEquals(10000f, shownFrequency(activity), 15f);
        idleFor(1000);
        assertEquals(11000f, shownFrequency(activity), 25f);

        controller.pause();
        // Read after pause; a second of looper time leaves it unchanged, so pausing halted the
        // sweep.
        int progress = activity.seekBarFrequency.getProgress();
        idleFor(1000);
        assertEquals(progress, activity.seekBarFrequency.getProgress());

        controller.resume();
        activity.findViewById(R.id.img_play_pause).performClick();
        // After resume, play starts the sweep again from 10000.
        assertEquals(10000f, shownFrequency(activity), 15f);
        activity.findViewById(R.id.img_play_pause).performClick();
        // Stopping clears the static sweep flag, so the steps below run in plain mode.
        assertFalse(GeneralHelper.is_sweep_generator);

        activity.frequencyValue.setText("440");
        activity.findViewById(R.id.play_img_frequency_plus).performClick();
        assertEquals("441", text(activity));
        // Slider progress is the scale position divided by 0.01; for 441 Hz, 100 × ln 441 / ln
        // 22000 ≈ 60.898, so progress 6089 within 1.
        assertEquals((int) (100 * Math.log(441) / Math.log(22000) / 0.01), activity.seekBarFrequency.getProgress(), 1);
    }

    private static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void typedTextIsClampedToTheRangeAndWrongTextIsRejected() {
        ManualActivity activity = open();
        EditText field = activity.frequencyValue;

        // Text above 22000 or below 1 is replaced by the nearer end.
        field.setText("30000");
        assertEquals("22000", text(activity));
        field.setText("0");
        assertEquals("1", text(activity));

        field.setText("abc");
        assertEquals("Wrong input", field.getError().toString());

        field.setText("");
        // Enter on an empty field falls back to 1 Hz, with the slider at its start.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("1", text(activity));
        assertEquals(0, activity.seekBarFrequency.getProgress());
    }

    @Test
    public void plusAndMinusStepWithinTheRange() {
        ManualActivity activity = open();

        // Steps are 1 Hz, the stored step's default.
        activity.frequencyValue.setText("440");
        activity.findViewById(R.id.play_img_frequency_plus).performClick();
        assertEquals("441", text(activity));
        activity.findViewById(R.id.play_img_frequency_down).performClick();
        activity.findViewById(R.id.play_img_frequency_down).performClick();
        assertEquals("439", text(activity));

        activity.frequencyValue.setText("22000");
        // Plus at the top changes nothing and the slider stays at its maximum; minus at 1 does the
        // same at the bottom.
        activity.findViewById(R.id.play_img_frequency_plus).performClick();
        assertEquals("22000", text(activity));
        assertEquals(activity.seekBarFrequency.getMax(), activity.seekBarFrequency.getProgress());

        activity.frequencyValue.setText("1");
        activity.findViewById(R.id.play_img_frequency_down).performClick();
        assertEquals("1", text(activity));
        assertEquals(0, activity.seekBarFrequency.getProgress());
    }

    @Test
    public void sliderEndsArePinnedToTheRange() {
        ManualActivity activity = open();
        SeekBar slider = activity.seekBarFrequency;
        // 10000 steps, 100 per scale position.
        assertEquals(10000, slider.getMax());

        slider.setProgress(slider.getMax());
        assertEquals("22000", text(activity));
        slider.setProgress(0);
        assertEquals("1", text(activity));
        slider.setProgress(5000);
        // Position 50 gives e^(0.5 × ln 22000) = √22000 ≈ 148.3, shown as 148.
        assertEquals("148", text(activity));
    }

    @Test
    public void frequencyComesBackWhenTheScreenIsReopened() {
        ActivityController<ManualActivity> controller = Robolectric.buildActivity(ManualActivity.class).setup();
        ManualActivity first = controller.get();
        assertEquals("440", text(first));
        // For 440 Hz the position is about 60.875, so the progress is 6087.
        assertEquals((int) (100 * Math.log(440) / Math.log(22000) / 0.01), first.seekBarFrequency.getProgress());

        first.frequencyValue.setText("1234");
        // Destroying the screen and opening a new one shows 1234 again, so the value outlives the
        // activity.
        controller.pause().stop().destroy();

        ManualActivity second = open();
        assertEquals("1234", text(second));
        // For 1234 Hz the position is about 71.189, so the progress is 7118.
        assertEquals((int) (100 * Math.log(1234) / Math.log(22000) / 0.01), second.seekBarFrequency.getProgress());
    }
}
