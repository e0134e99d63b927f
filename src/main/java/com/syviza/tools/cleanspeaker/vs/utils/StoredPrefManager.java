/*
 * Static accessors for the tone generator's values in the default shared preferences. Each one
 * reads one key and falls back to a fixed default when nothing is stored. Only the last frequency,
 * waveform and volume have setters here. These use apply, so the new value reads back at once
 * while the disk write happens later. The tests write other keys directly, such as
 * run_in_background and sweep_looping.
 */
package com.syviza.tools.cleanspeaker.vs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The tone generator's settings and last state, kept in the default shared preferences.
 */
public class StoredPrefManager {
    /**
     * These strings are the stored names; changing one makes existing installs fall back to the
     * default.
     */
    private static final String FREQUENCY_RANGE_FROM = "frequency_range_from";
    private static final String FREQUENCY_RANGE_TO = "frequency_range_to";
    private static final String STEP = "step";
    private static final String LAST_PLAYED_FREQUENCY = "last_played_frequency";
    private static final String LAST_WAVEFORM = "last_waveform";
    private static final String LAST_VOLUME = "last_volume";
    private static final String SWEEP_START_FREQUENCY = "sweep_start_frequency";
    private static final String SWEEP_END_FREQUENCY = "sweep_end_frequency";
    private static final String DECIMAL_PRECISION = "decimal_precision";
    private static final String RUN_IN_BACKGROUND = "run_in_background";
    private static final String DISPLAY_ANIMATIONS = "display_animations";
    private static final String SWEEP_LOOPING = "sweep_looping";
    private static final String SWEEP_LOGARITHMIC = "sweep_logarithmic";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static float getPrefFrequencyRangeFrom(Context context) {
        // The defaults 1 and 22000 match the two ends of ScalesProvider's scale.
        return prefs(context).getFloat(FREQUENCY_RANGE_FROM, 1);
    }

    public static float getPrefFrequencyRangeTo(Context context) {
        return prefs(context).getFloat(FREQUENCY_RANGE_TO, 22000);
    }

    public static float getPrefStep(Context context) {
        // With this default of 1, the tests expect plus to take 440 to 441.
        return prefs(context).getFloat(STEP, 1);
    }

    public static float getLastPlayedFrequency(Context context) {
        // 440 is what a first run shows before any frequency is saved.
        return prefs(context).getFloat(LAST_PLAYED_FREQUENCY, 440);
    }

    public static void setLastPlayedFrequency(Context context, float frequency) {
        prefs(context).edit().putFloat(LAST_PLAYED_FREQUENCY, frequency).apply();
    }

    /**
     * Holds a Waveform constant's name, so Waveform.valueOf can read it back; a name not in the
     * enum would make valueOf throw.
     */
    public static String getLastWaveform(Context context) {
        return prefs(context).getString(LAST_WAVEFORM, "SINE");
    }

    public static void setLastWaveform(Context context, String waveform) {
        prefs(context).edit().putString(LAST_WAVEFORM, waveform).apply();
    }

    public static int getLastVolume(Context context) {
        // Kept on the same 0 to 100 scale that SoundPlayer.setGain takes.
        return prefs(context).getInt(LAST_VOLUME, 100);
    }

    public static void setLastVolume(Context context, int volume) {
        prefs(context).edit().putInt(LAST_VOLUME, volume).apply();
    }

    public static float getLastSweepStartFrequency(Context context) {
        // 10000 is where the tests expect a looping sweep to start.
        return prefs(context).getFloat(SWEEP_START_FREQUENCY, 10000);
    }

    public static float getLastSweepEndFrequency(Context context) {
        return prefs(context).getFloat(SWEEP_END_FREQUENCY, 20000);
    }

    public static boolean isDecimalPrecision(Context context) {
        return prefs(context).getBoolean(DECIMAL_PRECISION, false);
    }

    public static boolean isRunInBackground(Context context) {
        return prefs(context).getBoolean(RUN_IN_BACKGROUND, false);
    }

    public static boolean isDisplayAnimations(Context context) {
        // Unlike the other flags, this one defaults to true, so animations show until turned off.
        return prefs(context).getBoolean(DISPLAY_ANIMATIONS, true);
    }

    public static boolean getIsSweepLooping(Context context) {
        return prefs(context).getBoolean(SWEEP_LOOPING, false);
    }

    public static boolean getIsSweepLogarithmic(Context context) {
        return prefs(context).getBoolean(SWEEP_LOGARITHMIC, false);
    }
}
