package com.syviza.tools.cleanspeaker.vs;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * The app's Application: sets up FastSave, and answers whether ads were bought and whether the app
 * came from Google Play.
 */
public class FireBaseInitializeApp extends Application {
    private static FireBaseInitializeApp app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        FastSave.init(getApplicationContext());
    }

    /**
     * The "REMOVE_ADS" flag that StartActivity saves once the purchase is confirmed.
     */
    public static boolean IsAdPurchased() {
        return FastSave.getInstance().getBoolean("REMOVE_ADS", false);
    }

    /**
     * True when the package manager names Google Play (com.android.vending) as this app's
     * installer.
     */
    public static boolean IsGooglePlayUser() {
        String installer = app.getPackageManager().getInstallerPackageName(app.getPackageName());
        return "com.android.vending".equals(installer);
    }
}
