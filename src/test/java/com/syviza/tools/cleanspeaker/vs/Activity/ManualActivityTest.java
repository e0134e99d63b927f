package com.syviza.tools.cleanspeaker.vs.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syviza.tools.cleanspeaker.vs.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ManualActivityTest {
    private static final int SAMPLE_RATE = 44100;

    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private AudioTrack track;
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (audioTrack, data, format) -> {
        synchronized (written) {
            track = audioTrack;
            written.write(data, 0, data.length);
        }
    };

    @After
    public void removeListener() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    private static ManualActivity open() {
        return Robolectric.buildActivity(ManualActivity.class).setup().get();
    }

    private static String text(ManualActivity activity) {
        return activity.frequencyValue.getText().toString();
    }

    /** Frequency of the 16-bit little-endian tone in the first half second written, from its upward zero crossings. */
    private float writtenFrequency() throws InterruptedException {
        int samples = SAMPLE_RATE / 2;
        byte[] pcm;
        long deadline = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            synchronized (written) {
                pcm = written.toByteArray();
            }
        } while (pcm.length < samples * 2 && System.currentTimeMillis() < deadline);
        int crossings = 0;
        short previous = 0;
        for (int i = 0; i < samples; i++) {
            short value = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            if (i > 0 && previous < 0 && value >= 0) {
                crossings++;
            }
            previous = value;
        }
        return crossings * 2f;
    }

    @Test
    public void typedFrequencyPlaysUntilPressedAgain() throws InterruptedException {
        ShadowAudioTrack.addAudioDataListener(listener);
        ManualActivity activity = open();
        TextView label = activity.findViewById(R.id.txt_start);
        Vibrator vibrator = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        activity.frequencyValue.setText("1000");
        activity.findViewById(R.id.img_play_pause).performClick();

        assertEquals(1000f, writtenFrequency(), 20f);
        assertEquals("Stop", label.getText().toString());
        assertTrue(shadowOf(vibrator).isVibrating());

        activity.findViewById(R.id.img_play_pause).performClick();

        assertEquals("Play", label.getText().toString());
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void typedTextIsClampedToTheRangeAndWrongTextIsRejected() {
        ManualActivity activity = open();
        EditText field = activity.frequencyValue;

        field.setText("30000");
        assertEquals("22000", text(activity));
        field.setText("0");
        assertEquals("1", text(activity));

        field.setText("abc");
        assertEquals("Wrong input", field.getError().toString());

        field.setText("");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("1", text(activity));
        assertEquals(0, activity.seekBarFrequency.getProgress());
    }

    @Test
    public void plusAndMinusStepWithinTheRange() {
        ManualActivity activity = open();

        activity.frequencyValue.setText("440");
        activity.findViewById(R.id.play_img_frequency_plus).performClick();
        assertEquals("441", text(activity));
        activity.findViewById(R.id.play_img_frequency_down).performClick();
        activity.findViewById(R.id.play_img_frequency_down).performClick();
        assertEquals("439", text(activity));

        activity.frequencyValue.setText("22000");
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
        assertEquals(10000, slider.getMax());

        slider.setProgress(slider.getMax());
        assertEquals("22000", text(activity));
        slider.setProgress(0);
        assertEquals("1", text(activity));
        slider.setProgress(5000);
        assertEquals("148", text(activity));
    }

    @Test
    public void frequencyComesBackWhenTheScreenIsReopened() {
        ActivityController<ManualActivity> controller = Robolectric.buildActivity(ManualActivity.class).setup();
        ManualActivity first = controller.get();
        assertEquals("440", text(first));
        assertEquals((int) (100 * Math.log(440) / Math.log(22000) / 0.01), first.seekBarFrequency.getProgress());

        first.frequencyValue.setText("1234");
        controller.pause().stop().destroy();

        ManualActivity second = open();
        assertEquals("1234", text(second));
        assertEquals((int) (100 * Math.log(1234) / Math.log(22000) / 0.01), second.seekBarFrequency.getProgress());
    }
}
