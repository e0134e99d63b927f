/*
 * Robolectric tests for the cleaning screen and its end screen. Time moves only when runFor
 * advances the main looper's clock, so progress can be checked exactly. By these assertions it
 * gains two points per second: 5 seconds give 10 and 50 give 100. Every MediaPlayer source gets a
 * 60-second duration so the screen's player can start.
 */
package com.syviza.tools.cleanspeaker.vs.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.syviza.tools.cleanspeaker.vs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import at.grabner.circleprogress.CircleProgressView;

@RunWith(RobolectricTestRunner.class)
public class CleanActivityTest {

    @Before
    public void registerMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static void runFor(int seconds) {
        // idleFor runs every main-looper task due within that span, standing in for real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String label(CleanActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_start_stop)).getText().toString();
    }

    @Test
    public void cleanRunsToTheEndScreen() {
        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();

        activity.findViewById(R.id.rl_start_stop).performClick();
        // One second first so playback is checked while the run is under way; the remaining 49
        // seconds complete the 50.
        runFor(1);
        assertTrue(activity.mp.isPlaying());
        runFor(49);

        assertEquals(100, activity.progress);
        assertEquals("100%", ((CircleProgressView) activity.findViewById(R.id.circleView)).getShownText());
        // Reaching 100% starts FinalActivity and finishes this screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopAndLeavingKeepTheProgress() {
        ActivityController<CleanActivity> controller = Robolectric.buildActivity(CleanActivity.class).setup();
        CleanActivity activity = controller.get();
        // EMULATE has the shadow handle calls made in an invalid player state the way a device
        // does; the player is paused and restarted several times here.
        shadowOf(activity.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        activity.findViewById(R.id.rl_start_stop).performClick();
        runFor(5);
        activity.findViewById(R.id.rl_start_stop).performClick();
        assertEquals("Start", label(activity));
        runFor(5);
        // Five stopped seconds leave progress at 10, so nothing counts while stopped.
        assertEquals(10, activity.progress);

        activity.findViewById(R.id.rl_start_stop).performClick();
        assertEquals("Stop", label(activity));
        runFor(5);
        // Restarting continues from 10 instead of 0.
        assertEquals(20, activity.progress);

        // Pausing the screen acts like the button: the label goes back to Start, the music stops
        // and progress freezes.
        controller.pause();
        assertEquals("Start", label(activity));
        assertFalse(activity.mp.isPlaying());
        runFor(5);
        assertEquals(20, activity.progress);

        controller.resume();
        activity.findViewById(R.id.rl_start_stop).performClick();
        runFor(1);
        assertTrue(activity.mp.isPlaying());
        // 20 plus one second's 2 gives 22, so the count survived pause and resume.
        assertEquals(22, activity.progress);
    }

    @Test
    public void closingTheScreenReleasesItsSound() {
        ActivityController<CleanActivity> controller = Robolectric.buildActivity(CleanActivity.class).setup();
        MediaPlayer player = controller.get().mp;

        controller.pause().stop().destroy();

        // END is the shadow state after release, so leaving the screen released its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void endScreenRestartsOrClosesTheToolScreens() {
        Activity clean = Robolectric.buildActivity(CleanActivity.class).setup().get();
        Activity manual = Robolectric.buildActivity(ManualActivity.class).setup().get();
        FinalActivity end = Robolectric.buildActivity(FinalActivity.class).setup().get();

        // Restart starts a new cleaning screen and finishes the open one as well as itself.
        end.findViewById(R.id.rl_restart).performClick();
        assertEquals(CleanActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
        assertTrue(clean.isFinishing());
        assertTrue(end.isFinishing());

        // A new end screen is needed because the first one has finished; Done closes the manual
        // screen too.
        FinalActivity again = Robolectric.buildActivity(FinalActivity.class).setup().get();
        again.findViewById(R.id.rl_done).performClick();
        assertTrue(manual.isFinishing());
        assertTrue(again.isFinishing());
    }
}
