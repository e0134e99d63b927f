package com.syviza.tools.cleanspeaker.vs;

/**
 * State of the tone generator shared between its parts. Nothing in this version turns the sweep on.
 */
public class GeneralHelper {
    public static boolean is_sweep_generator = false;
    public static String selected_preset_name = "";
}
