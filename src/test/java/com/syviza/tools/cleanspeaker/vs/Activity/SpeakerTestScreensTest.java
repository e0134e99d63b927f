/*
 * Robolectric tests that drive the speaker and headset checker screens by clicks and read the
 * results through shadows: SoundPool playbacks with their left and right volumes, MediaPlayer
 * states and sources, the drawable resource behind each background, and the receivers registered
 * for headset plugs. Headset state is given by a sticky broadcast sent before a screen is built,
 * so the screen finds it when it registers. Each test builds its own activity, and the helpers
 * turn shadow data into values the assertions compare.
 */
package com.syviza.tools.cleanspeaker.vs.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;

import com.syviza.tools.cleanspeaker.vs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class SpeakerTestScreensTest {

    @Before
    public void registerMedia() {
        // Gives every data source a 60000 ms clip with no preparation delay, so setting a source
        // on a shadow player succeeds and a started clip is still playing when the asserts run.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static void reportHeadset(int state) {
        // The broadcast is sticky, so it stays with the application and a receiver registered
        // later, or one already registered once the looper runs, receives it; the platform's state
        // extra is 1 for plugged and 0 for unplugged.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
    }

    /** The last play of musico on the pool, as {left volume, right volume}. */
    private static float[] lastPlay(SoundPool pool) {
        // Playbacks are filtered to the musico sound, so other sounds on the pool don't count.
        List<ShadowSoundPool.Playback> plays = shadowOf(pool).getResourcePlaybacks(R.raw.musico);
        // Precondition: at least one musico play happened, or get(-1) throws.
        ShadowSoundPool.Playback play = plays.get(plays.size() - 1);
        return new float[]{play.leftVolume, play.rightVolume};
    }

    private static int headsetReceivers() {
        int count = 0;
        // Counts only receivers whose filter has the headset action, so tests can check one
        // receiver after many taps and none after destroy.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(Intent.ACTION_HEADSET_PLUG)) {
                count++;
            }
        }
        return count;
    }

    private static void assertReleased(MediaPlayer player) {
        // END is the shadow state reached after release(), so this checks the player was released
        // and not just stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** Taps the clip button twice; the second tap must release the first tap's player. */
    private static void assertSecondTapReleasesTheFirst(Activity screen, int button, Supplier<MediaPlayer> player) {
        screen.findViewById(button).performClick();
        // The supplier is read between taps because each tap can put a new player into the field.
        MediaPlayer first = player.get();
        screen.findViewById(button).performClick();
        assertReleased(first);
    }

    private static int background(Activity activity, int id) {
        // getCreatedFromResId gives the drawable resource the background was inflated from, so it
        // compares directly with R.drawable ids.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void assertPlaying(MediaPlayer player, int clip) {
        assertEquals(clip, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
    }

    @Test
    public void optionMenuOpensEachChecker() {
        Activity menu = Robolectric.buildActivity(CheckerOptionActivity.class).setup().get();

        menu.findViewById(R.id.ll_headset_checker).performClick();
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // speaker checker's start.
        assertEquals(HeadsetCheckerActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.ll_speaker_checker).performClick();
        assertEquals(SpeakerCheckerActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headsetCheckerPlaysLeftOnlyWhenPluggedAndTheWarningCanBeSilenced() {
        reportHeadset(1);
        HeadsetCheckerActivity headset = Robolectric.buildActivity(HeadsetCheckerActivity.class).setup().get();
        // With a headset reported as plugged, the screen shows a warning dialog on setup; checking
        // the box and pressing done closes it.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.findViewById(R.id.check).performClick();
        warning.findViewById(R.id.dialog_done).performClick();

        headset.findViewById(R.id.ll_leftside).performClick();

        float[] volumes = lastPlay(headset.soundPool);
        // A left tap plays at volume 1 left and 0 right.
        assertEquals(1f, volumes[0], 0f);
        assertEquals(0f, volumes[1], 0f);
        assertEquals(R.drawable.left_select, background(headset, R.id.img_left));
        assertEquals(R.drawable.right_unselect, background(headset, R.id.img_right));
        assertEquals(View.VISIBLE, headset.findViewById(R.id.ll_stop).getVisibility());

        // A second screen shows no new dialog after the box was checked, so the latest dialog is
        // still the first warning.
        Robolectric.buildActivity(HeadsetCheckerActivity.class).setup();
        assertSame(warning, ShadowDialog.getLatestDialog());
    }

    @Test
    public void headsetCheckerAnswersOnlyForTheSideTappedLastUntilClosed() {
        reportHeadset(1);
        ActivityController<HeadsetCheckerActivity> controller = Robolectric.buildActivity(HeadsetCheckerActivity.class).setup();
        HeadsetCheckerActivity headset = controller.get();

        headset.findViewById(R.id.ll_leftside).performClick();
        headset.findViewById(R.id.ll_bothside).performClick();
        headset.findViewById(R.id.ll_rightside).performClick();
        // Three taps leave exactly one headset receiver, not one per tap.
        assertEquals(1, headsetReceivers());
        int plays = shadowOf(headset.soundPool).getResourcePlaybacks(R.raw.musico).size();

        // A new plug report is delivered only when the main looper runs; the screen answers with
        // one more play for the side tapped last (right), so the left volume is 0.
        reportHeadset(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(plays + 1, shadowOf(headset.soundPool).getResourcePlaybacks(R.raw.musico).size());
        assertEquals(0f, lastPlay(headset.soundPool)[0], 0f);
        assertEquals(R.drawable.both_unselect, background(headset, R.id.img_both));

        controller.pause().stop().destroy();
        // Destroying the screen leaves no headset receiver registered.
        assertEquals(0, headsetReceivers());
    }

    @Test
    public void headsetCheckerSaysWhenNothingIsPlugged() {
        reportHeadset(0);
        HeadsetCheckerActivity headset = Robolectric.buildActivity(HeadsetCheckerActivity.class).setup().get();

        headset.findViewById(R.id.ll_rightside).performClick();

        assertEquals("AUX not plugged in", ShadowToast.getTextOfLatestToast());
        // With nothing plugged, the tap shows a toast and plays nothing.
        assertTrue(shadowOf(headset.soundPool).getResourcePlaybacks(R.raw.musico).isEmpty());
    }

    @Test
    public void speakerCheckerSwitchesBetweenMonoAndStereo() {
        SpeakerCheckerActivity speaker = Robolectric.buildActivity(SpeakerCheckerActivity.class).setup().get();

        speaker.findViewById(R.id.ll_mono).performClick();
        // The mono clip plays through mp and the stereo clip through mp1, and starting one stops
        // the other.
        MediaPlayer mono = speaker.mp;
        assertPlaying(mono, R.raw.bells_birds_mono);

        speaker.findViewById(R.id.ll_stereo).performClick();
        assertFalse(mono.isPlaying());
        assertPlaying(speaker.mp1, R.raw.birds_stereo);

        speaker.findViewById(R.id.ll_stop).performClick();
        assertFalse(speaker.mp1.isPlaying());
        // This screen hides stop with GONE, while the combined audio screen uses INVISIBLE.
        assertEquals(View.GONE, speaker.findViewById(R.id.ll_stop).getVisibility());
    }

    @Test
    public void speakerCheckerTappedTwiceKeepsOneClipAndReleasesOnLeaving() {
        ActivityController<SpeakerCheckerActivity> controller = Robolectric.buildActivity(SpeakerCheckerActivity.class).setup();
        SpeakerCheckerActivity speaker = controller.get();

        assertSecondTapReleasesTheFirst(speaker, R.id.ll_mono, () -> speaker.mp);
        speaker.findViewById(R.id.ll_stop).performClick();
        // Stop leaves the released-and-replaced mono player not playing.
        assertFalse(speaker.mp.isPlaying());

        assertSecondTapReleasesTheFirst(speaker, R.id.ll_stereo, () -> speaker.mp1);
        assertPlaying(speaker.mp1, R.raw.birds_stereo);

        // Both players are held before destroy so their shadow states can be read after the screen
        // is gone.
        MediaPlayer mono = speaker.mp;
        MediaPlayer stereo = speaker.mp1;
        controller.pause().stop().destroy();
        assertReleased(mono);
        assertReleased(stereo);
    }

    @Test
    public void audioTestScreenCombinesBothChecks() {
        reportHeadset(1);
        AudioTestActivity audio = Robolectric.buildActivity(AudioTestActivity.class).setup().get();

        audio.findViewById(R.id.ll_rightside).performClick();
        // A right tap plays 0 left and 1 right; a both tap plays 1 on each side.
        float[] volumes = lastPlay(audio.soundPool);
        assertEquals(0f, volumes[0], 0f);
        assertEquals(1f, volumes[1], 0f);
        assertEquals(R.drawable.right_select, background(audio, R.id.img_right));

        audio.findViewById(R.id.ll_bothside).performClick();
        volumes = lastPlay(audio.soundPool);
        assertEquals(1f, volumes[0], 0f);
        assertEquals(1f, volumes[1], 0f);

        audio.findViewById(R.id.ll_mono).performClick();
        MediaPlayer mono = audio.mp;
        assertPlaying(mono, R.raw.bells_birds_mono);
        audio.findViewById(R.id.ll_stereo).performClick();
        assertFalse(mono.isPlaying());
        assertPlaying(audio.mp1, R.raw.birds_stereo);

        audio.findViewById(R.id.ll_stop).performClick();
        assertFalse(audio.mp1.isPlaying());
        assertEquals(View.INVISIBLE, audio.findViewById(R.id.ll_stop).getVisibility());
    }

    @Test
    public void audioTestScreenTappedTwiceKeepsOneClipAndOneReceiver() {
        reportHeadset(1);
        ActivityController<AudioTestActivity> controller = Robolectric.buildActivity(AudioTestActivity.class).setup();
        AudioTestActivity audio = controller.get();

        audio.findViewById(R.id.ll_leftside).performClick();
        audio.findViewById(R.id.ll_rightside).performClick();
        audio.findViewById(R.id.ll_bothside).performClick();
        // The combined screen also keeps a single headset receiver across taps and removes it on
        // destroy.
        assertEquals(1, headsetReceivers());

        // Double taps on each clip must release the replaced player, leaving only the newest
        // stereo player playing.
        assertSecondTapReleasesTheFirst(audio, R.id.ll_mono, () -> audio.mp);
        assertSecondTapReleasesTheFirst(audio, R.id.ll_stereo, () -> audio.mp1);
        assertPlaying(audio.mp1, R.raw.birds_stereo);

        controller.pause().stop().destroy();
        assertEquals(0, headsetReceivers());
    }
}
