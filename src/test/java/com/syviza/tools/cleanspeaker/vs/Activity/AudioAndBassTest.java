/*
 * Robolectric tests for the latency-test screen and the bass-check screen. A static
 * ShadowAudioTrack listener, added before and removed after each test, copies every byte an
 * AudioTrack writes into one buffer. Every MediaPlayer source gets a 60-second duration. The tests
 * drive the screens by clicks and read their fields, then check labels, the written PCM, and that
 * players, tracks and the timer are released.
 */
package com.syviza.tools.cleanspeaker.vs.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.syviza.tools.cleanspeaker.vs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class AudioAndBassTest {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    /**
     * Called for each write to any shadow AudioTrack, so written holds all of the test's PCM in
     * order.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener =
            (audioTrack, data, format) -> written.write(data, 0, data.length);

    @Before
    public void registerMedia() {
        // MediaInfo(60000, 0) gives every data source a 60000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void removeListener() {
        // The listener list is static, so without removal a later test would keep filling this
        // instance's buffer.
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void latencyTestTicksAndReadsTheOffset() throws InterruptedException {
        DelayTestActivity delay = Robolectric.buildActivity(DelayTestActivity.class).setup().get();

        delay.findViewById(R.id.latency_test_start).performClick();
        assertEquals("Stop", text(delay.latencyStartText));
        long deadline = System.currentTimeMillis() + 5000;
        // The tick is not played by the click itself, so this waits, checking every 50 ms for up
        // to 5 seconds.
        while (!shadowOf(delay.soundPool).wasResourcePlayed(R.raw.tick) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(delay.soundPool).wasResourcePlayed(R.raw.tick));

        // The bar 300 ms into its one-second sweep: 200 ms before the tick.
        delay.barAnim.setCurrentPlayTime(300);
        delay.findViewById(R.id.latency_test_start).performClick();
        assertEquals("Start", text(delay.latencyStartText));
        assertEquals("-200ms", text(delay.msText));

        delay.findViewById(R.id.latency_test_reset).performClick();
        assertEquals("", text(delay.msText));
    }

    @Test
    public void bassCheckPlaysTheChosenToneAndMusic() {
        CheckBassSoundActivity bass = Robolectric.buildActivity(CheckBassSoundActivity.class).setup().get();
        TextView frequency = bass.findViewById(R.id.freq_text);

        // The label shows 2 Hz per slider step: 60 gives 120.0 Hz and 50 gives 100.0 Hz.
        bass.freqeSeekbar.setProgress(60);
        assertEquals("120.0 Hz", text(frequency));
        bass.freqeSeekbar.setProgress(50);
        assertEquals("100.0 Hz", text(frequency));

        bass.findViewById(R.id.play_toggleButton).performClick();
        // Read with no wait, so the whole tone must already be written when performClick returns.
        byte[] pcm = written.toByteArray();
        assertEquals(480000, pcm.length);
        int crossings = 0;
        // 100 upward crossings of a 100 Hz tone in 8000 samples means 8000 samples per second, so
        // the 480000 bytes are 240000 samples, 30 seconds.
        for (int i = 1; i < 8000; i++) {
            // Masking the low byte with 0xff stops its sign from spreading into the high byte.
            short previous = (short) ((pcm[2 * i - 2] & 0xff) | (pcm[2 * i - 1] << 8));
            short value = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            if (previous < 0 && value >= 0) {
                crossings++;
            }
        }
        assertEquals(100, crossings, 1);
        // The slider is locked while the tone plays and unlocked by pause.
        assertFalse(bass.freqeSeekbar.isEnabled());
        bass.findViewById(R.id.pause_toggleButton).performClick();
        assertTrue(bass.freqeSeekbar.isEnabled());

        bass.findViewById(R.id.musictone_rl).performClick();
        MediaPlayer tone1 = bass.mp;
        assertTrue(tone1.isPlaying());
        // Choosing the second track stops the first and plays music2 on mp2.
        bass.findViewById(R.id.musictone_r2).performClick();
        assertFalse(tone1.isPlaying());
        assertEquals(R.raw.music2, shadowOf(bass.mp2).getSourceResId());
        assertTrue(bass.mp2.isPlaying());

        bass.findViewById(R.id.btn_musicpause).performClick();
        assertFalse(bass.mp2.isPlaying());
    }

    @Test
    public void bassCheckReleasesWhatItReplacesAndAllOnLeaving() {
        ActivityController<CheckBassSoundActivity> controller = Robolectric.buildActivity(CheckBassSoundActivity.class).setup();
        CheckBassSoundActivity bass = controller.get();

        bass.findViewById(R.id.play_toggleButton).performClick();
        // Kept so its release can be checked once the second play replaces it.
        AudioTrack firstTrack = bass.audioTrack;
        bass.findViewById(R.id.pause_toggleButton).performClick();
        bass.findViewById(R.id.play_toggleButton).performClick();
        // A released AudioTrack reports STATE_UNINITIALIZED.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, firstTrack.getState());

        bass.findViewById(R.id.musictone_rl).performClick();
        MediaPlayer tone1 = bass.mp;
        bass.findViewById(R.id.musictone_r2).performClick();
        bass.findViewById(R.id.musictone_rl).performClick();
        // Switching away and back leaves the first tone player in END, not reused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tone1).getState());

        MediaPlayer[] players = {bass.mp, bass.sound, bass.mp2, bass.mp3, bass.mp4};
        AudioTrack track = bass.audioTrack;
        controller.pause().stop().destroy();

        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        // A cancelled java.util.Timer throws IllegalStateException on schedule, which shows that
        // leaving the screen cancelled its timer.
        assertThrows(IllegalStateException.class, () -> bass.myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }
}
