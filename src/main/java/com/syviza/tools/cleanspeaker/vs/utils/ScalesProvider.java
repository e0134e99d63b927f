package com.syviza.tools.cleanspeaker.vs.utils;

import android.content.Context;

/**
 * The tone generator's logarithmic audio scale: frequencies from 1 to 22000 Hz map to positions 0
 * to 100, position = 100 · ln(f) / ln(22000). 440 Hz sits at about 60.8.
 */
public class ScalesProvider {
    private static final double MAX_FREQUENCY = 22000;
    private static final double MAX_POSITION = 100;

    public ScalesProvider(Context context) {
    }

    public float getProgressFromFrequency(float frequency) {
        return (float) (MAX_POSITION * Math.log(frequency) / Math.log(MAX_FREQUENCY));
    }

    public float getFrequencyFromProgress(float progress) {
        return (float) Math.exp(progress / MAX_POSITION * Math.log(MAX_FREQUENCY));
    }
}
