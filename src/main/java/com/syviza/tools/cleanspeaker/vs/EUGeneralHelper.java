package com.syviza.tools.cleanspeaker.vs;

/**
 * Values shared by the screens and the ad layer.
 */
public class EUGeneralHelper {
    /** Whether an app-open ad may show; the screens turn it on when they close. */
    public static boolean is_show_open_ad = false;
    public static boolean is_ad_closed = false;

    public static final String REMOVE_ADS_PRODUCT_ID = "remove_ads";

    // Google's published sample ad units, which serve test ads only.
    public static String ad_mob_banner_ad_id = "ca-app-pub-3940256099942544/6300978111";
    public static String ad_mob_banner_rectangle_ad_id = "ca-app-pub-3940256099942544/6300978111";
    public static String ad_mob_interstitial_ad_id = "ca-app-pub-3940256099942544/1033173712";
    public static String ad_mob_native_ad_id = "ca-app-pub-3940256099942544/2247696110";
}
