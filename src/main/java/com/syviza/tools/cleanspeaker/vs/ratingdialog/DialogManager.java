/*
 * Shows a feedback dialog, built from a support email and a preset rating, through the calling
 * activity's support fragment manager under a fixed tag.
 */
package com.syviza.tools.cleanspeaker.vs.ratingdialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

public class DialogManager {

    public static void showMaterialFeedback(Context context, float defaultRating, String supportEmail) {
        FragmentManager fragmentManager = getFragManager(context);
        MaterialFeedback materialFeedback = new MaterialFeedback(supportEmail);
        materialFeedback.setRating(defaultRating);
        materialFeedback.show(fragmentManager, "fragment_rate");
    }

    private static FragmentManager getFragManager(Context context) {
        // The cast requires the context to be an AppCompatActivity; any other context throws
        // ClassCastException.
        return ((AppCompatActivity) context).getSupportFragmentManager();
    }
}
