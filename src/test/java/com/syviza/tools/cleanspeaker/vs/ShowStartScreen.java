package com.syviza.tools.cleanspeaker.vs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviza.tools.cleanspeaker.vs.Activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as Android would (the manifest's launcher activity, with its Application) and
 * prints what the start screen shows. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowStartScreen {
    @Test
    public void show() {
        // The device's part: Robolectric knows no media until it is told of it.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("Application: " + activity.getApplication().getClass().getSimpleName());
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
