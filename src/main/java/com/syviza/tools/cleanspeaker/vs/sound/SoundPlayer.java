/*
 * The UI thread calls playTune, which creates a streaming AudioTrack and a writer thread. It later
 * calls stopTune, which clears the playing flag, waits for that thread and releases the track. The
 * setters only write volatile fields, which the writer reads at the start of each chunk. A second
 * playTune while playing is ignored.
 */
package com.syviza.tools.cleanspeaker.vs.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.syviza.tools.cleanspeaker.vs.domain.Waveform;

/**
 * Plays a continuous tone through an AudioTrack. A writer thread computes 16-bit mono PCM samples
 * from the current frequency, waveform and gain, so changes made while it plays are heard at once.
 */
public class SoundPlayer {
    private static final int SAMPLE_RATE = 44100;
    /**
     * 1024 samples make 2048 bytes, about 23 ms at 44100 Hz, which bounds how late a setter change
     * is heard.
     */
    private static final int CHUNK_SAMPLES = 1024;

    private volatile float frequency;
    private volatile Waveform waveform;
    /** Volume slider position, 0 to 100. */
    private volatile int gain = 100;
    private volatile boolean playing = false;
    private Thread writerThread;
    private AudioTrack audioTrack;

    public SoundPlayer(float frequency, Waveform waveform) {
        this.frequency = frequency;
        this.waveform = waveform;
    }

    public void setWaveform(Waveform waveform) {
        this.waveform = waveform;
    }

    public void setTuneFreq(float frequency) {
        this.frequency = frequency;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void playTune() {
        if (playing) {
            return;
        }
        // The buffer is the platform minimum but never less than one chunk, 2048 bytes, since each
        // 16-bit sample takes two bytes.
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), CHUNK_SAMPLES * 2);
        final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        audioTrack = track;
        playing = true;
        track.play();
        writerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeTone(track);
            }
        }, "SoundPlayer");
        writerThread.start();
    }

    /**
     * Harmless when nothing plays.
     */
    public void stopTune() {
        if (!playing) {
            return;
        }
        // Clearing the flag ends the loop after the current write, and join waits for that, so the
        // track is not stopped or released while still being written.
        playing = false;
        try {
            writerThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
        writerThread = null;
    }

    private void writeTone(AudioTrack track) {
        byte[] chunk = new byte[CHUNK_SAMPLES * 2];
        // Position within the current cycle, 0 to 1, carried across chunks so the tone has no clicks.
        double phase = 0;
        while (playing) {
            // Gain 100 gives 32767, the full 16-bit scale; gain 50 gives 16383.5, which the short
            // cast below turns into peaks of 16383.
            double amplitude = 32767.0 * gain / 100.0;
            // Cycles per sample, e.g. 440 / 44100 ≈ 0.00998, so one cycle spans about 100 samples.
            double step = frequency / SAMPLE_RATE;
            // Read once, so a whole chunk uses one shape even if setWaveform runs midway.
            Waveform shape = waveform;
            for (int i = 0; i < CHUNK_SAMPLES; i++) {
                short value = (short) (sample(shape, phase) * amplitude);
                // Little-endian, low byte first, as ENCODING_PCM_16BIT data is laid out.
                chunk[2 * i] = (byte) (value & 0xff);
                chunk[2 * i + 1] = (byte) ((value >> 8) & 0xff);
                phase += step;
                phase -= Math.floor(phase);
            }
            // In stream mode this write blocks until the data is queued, which paces the loop to
            // playback speed.
            track.write(chunk, 0, chunk.length);
        }
    }

    /**
     * One sample in -1..1 at the given position in the cycle.
     */
    private static double sample(Waveform shape, double phase) {
        switch (shape) {
            case SQUARE:
                return phase < 0.5 ? 1 : -1;
            case SAWTOOTH:
                return 2 * phase - 1;
            case TRIANGLE:
                // Rises from -1 at phase 0 to 1 at 0.5, then falls back; 0.25 and 0.75 both give
                // 0.
                return phase < 0.5 ? 4 * phase - 1 : 3 - 4 * phase;
            default:
                return Math.sin(2 * Math.PI * phase);
        }
    }
}
