/*
 * Holds two static helpers for the screens: a connectivity check and an exit confirmation dialog.
 * The ad code runs isOnline, through CanRequestAd, before every banner, native and interstitial
 * request. ExitDialog builds a new dialog on each call, so nothing is kept between calls.
 */
package com.syviza.tools.cleanspeaker.vs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Helpers shared by the screens.
 */
public class EUGeneralClass {

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // turns "no network" into false instead of a crash.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Asks before leaving the app: yes finishes the given activity, no only closes the dialog.
     */
    public static void ExitDialog(Context context, final Activity activity) {
        // The context only styles the dialog, while the activity is the one finished on Yes; a
        // caller may pass the same object for both.
        final Dialog exit_dialog = new Dialog(context, R.style.TransparentBackground);
        exit_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the dialog_rate layout and overwrites its header, message and button texts below,
        // so the layout only needs those four views.
        exit_dialog.setContentView(R.layout.dialog_rate);

        Button yes = exit_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button no = exit_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView head = exit_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView message = exit_dialog.findViewById(R.id.dialog_conform_txt_message);

        head.setText("Exit");
        message.setText("Are you sure you want to exit?");
        yes.setText("Yes");
        no.setText("No");

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before finishing, so the dialog's window does not outlive the activity
                // it belongs to.
                exit_dialog.dismiss();
                activity.finish();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
            }
        });

        exit_dialog.show();
    }
}
