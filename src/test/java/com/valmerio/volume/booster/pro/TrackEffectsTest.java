/*
 * Exercises the sample track's player, the play and stop buttons with their headset hint, the
 * boost checkbox's LoudnessEnhancer and the equalizer. It also covers the path where the device
 * refuses an equalizer. Private players, effects and dialogs are read with Launcher.field after
 * each start, pause or resume, since the activity replaces them across those steps.
 */
package com.valmerio.volume.booster.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The sample track, the loudness checkbox and the equalizer. */
@RunWith(RobolectricTestRunner.class)
public class TrackEffectsTest {
    /** An equalizer that the device refuses, as when another app holds the effect engine. */
    @Implements(Equalizer.class)
    public static class ShadowRefusedEqualizer {
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            throw new UnsupportedOperationException("Cannot initialize effect engine");
        }
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void assertShownInstead(MainActivity activity, int shown, int gone) {
        assertEquals(View.VISIBLE, activity.findViewById(shown).getVisibility());
        assertEquals(View.GONE, activity.findViewById(gone).getVisibility());
    }

    /** The dialog's text is the string's HTML as the screen shows it. */
    private static void assertText(MainActivity activity, int string, Dialog dialog) {
        // fromHtml followed by toString drops the markup, so only the plain text is compared.
        assertEquals(Html.fromHtml(activity.getString(string)).toString(),
                ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void sampleTrackPlaysStopsAndIsReleasedOnPause() {
        ActivityController<? extends MainActivity> controller = Launcher.start();
        MainActivity activity = controller.get();
        MediaPlayer player = Launcher.field(activity, "player");
        // Prepared at once, because Launcher's media info provider gives the track a duration with
        // no delay.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).getState());
        assertTrue(player.isLooping());

        click(activity, R.id.playButton);
        assertTrue(player.isPlaying());
        assertShownInstead(activity, R.id.stopButton, R.id.playButton);
        // The first play without a wired headset brings up this hint dialog with the
        // for_maximum_results text.
        Dialog hint = Launcher.field(activity, "popupDialog");
        assertTrue(hint.isShowing());
        assertText(activity, R.string.for_maximum_results_2_colors, hint);
        hint.findViewById(R.id.gotItButton).performClick();
        assertFalse(hint.isShowing());

        click(activity, R.id.stopButton);
        assertFalse(player.isPlaying());
        assertShownInstead(activity, R.id.playButton, R.id.stopButton);

        // Pausing stores FIRSTLOAD, drops the equalizer and releases the player, which reaches
        // END.
        controller.pause();
        assertTrue(Launcher.prefs("VolumeBooster.pro").getBoolean("FIRSTLOAD", false));
        assertNull(Launcher.field(activity, "equalizer"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        controller.resume();
        // Resume builds a new player and a new equalizer rather than reusing the released ones.
        MediaPlayer next = Launcher.field(activity, "player");
        assertNotSame(player, next);
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(next).getState());
        assertTrue(((Equalizer) Launcher.field(activity, "equalizer")).getEnabled());
    }

    @Test
    public void stopOnlyWhilePlayingAndHeadsetHintOnce() {
        MainActivity activity = Launcher.start().get();
        MediaPlayer player = Launcher.field(activity, "player");
        Dialog hint = Launcher.field(activity, "popupDialog");

        // A stop tap while idle leaves play shown, but as the first tap it still brings up the
        // hint.
        click(activity, R.id.stopButton);
        assertShownInstead(activity, R.id.playButton, R.id.stopButton);
        assertTrue(hint.isShowing());
        hint.dismiss();

        // Once dismissed, the hint does not come back on a later play in the same activity.
        click(activity, R.id.playButton);
        assertTrue(player.isPlaying());
        assertFalse(hint.isShowing());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The shadow's headset state carries into the next activity in this test, whose first play
        // then shows no hint.
        audio.setWiredHeadsetOn(true);
        MainActivity withHeadset = Launcher.start().get();
        click(withHeadset, R.id.playButton);
        assertFalse(((Dialog) Launcher.field(withHeadset, "popupDialog")).isShowing());
    }

    @Test
    public void boostCheckboxDrivesLoudnessEnhancer() {
        MainActivity activity = Launcher.start().get();
        LoudnessEnhancer enhancer = Launcher.field(activity, "loudnessEnhancer");

        click(activity, R.id.boost);
        assertTrue(enhancer.getEnabled());
        // Target gain is in millibels. The test accepts anything from 2000 to 3999, so it does not
        // pin one value.
        float gain = enhancer.getTargetGain();
        assertTrue(gain >= 2000 && gain <= 3999);

        click(activity, R.id.boost);
        assertFalse(enhancer.getEnabled());
    }

    @Test
    public void equalizerIsEnabled() {
        Equalizer equalizer = Launcher.field(Launcher.start().get(), "equalizer");
        assertTrue(equalizer.getEnabled());
    }

    @Test
    @Config(shadows = ShadowRefusedEqualizer.class)
    public void refusedEqualizerOffersSettings() {
        // Creation fails to get an equalizer and shows eqDialog with the stop_other_apps text.
        ActivityController<? extends MainActivity> controller = Launcher.start();
        MainActivity activity = controller.get();

        Dialog dialog = Launcher.field(activity, "eqDialog");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertText(activity, R.string.stop_other_apps, dialog);
        // Got it opens the system settings and closes the dialog without finishing the activity.
        dialog.findViewById(R.id.gotItButton).performClick();
        assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Back from the settings, the equalizer is tried again, one dialog at a time.
        controller.pause().resume();
        // eqDialog now holds a fresh dialog from the retry.
        Dialog again = Launcher.field(activity, "eqDialog");
        assertNotSame(dialog, again);
        // getShownDialogs keeps every dialog shown during the test. Counting only those still
        // showing proves the first dialog was not left up beside the second.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }
}
