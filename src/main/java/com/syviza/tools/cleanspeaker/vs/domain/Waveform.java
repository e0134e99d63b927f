package com.syviza.tools.cleanspeaker.vs.domain;

/**
 * Shapes of the generated tone. Stored by name, so the names must stay.
 */
public enum Waveform {
    SINE,
    SQUARE,
    SAWTOOTH,
    TRIANGLE
}
