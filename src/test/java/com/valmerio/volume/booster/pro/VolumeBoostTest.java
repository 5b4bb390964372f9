/*
 * Drives the volume seekbar and checks what each position does to the audio streams, the saved
 * VolumeBooster.pro preferences, the vibrator and, at the top, the boost. The first reach of 100
 * runs a calibration ProgressDialog, whose background steps finishCalibration() pumps through the
 * main looper. Its end raises every equalizer band, stores the boost flags and posts notification
 * 710926. Falling to 35 clears all of that. Within two minutes, a return to the top boosts at once
 * with a toast instead of calibrating.
 */
package com.valmerio.volume.booster.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The seekbar drives the streams, and its top boosts. */
@RunWith(RobolectricTestRunner.class)
public class VolumeBoostTest {
    /**
     * AudioManager's ALARM, MUSIC, RING, SYSTEM and NOTIFICATION streams.
     */
    private static final int[] STREAMS = {4, 3, 2, 1, 5};

    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    private final SharedPreferences prefs = Launcher.prefs("VolumeBooster.pro");
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    private static void drag(MainActivity activity, int progress) {
        ((SeekBar) activity.findViewById(R.id.volumeSeekbar)).setProgress(progress);
    }

    /** Gives the equalizer a device's band range, for the boost to raise every band to. */
    private static Equalizer equalizerWithRange(MainActivity activity) {
        Equalizer equalizer = Launcher.field(activity, "equalizer");
        // With this range, assertBandsAtMax expects each band at 1500.
        equalizer.setParameter(new int[] {Equalizer.PARAM_LEVEL_RANGE}, new short[] {-1500, 1500});
        return equalizer;
    }

    private static void assertBandsAtMax(Equalizer equalizer) {
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            assertEquals(equalizer.getBandLevelRange()[1], equalizer.getBandLevel(band));
        }
    }

    /** Runs the calibration's background steps and their results on the main thread. */
    private static ProgressDialog finishCalibration() throws InterruptedException {
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Runs up to 1000 rounds of 5 ms, about five seconds. Each round lets the background work
        // post its results and the main looper run them, until the dialog closes. If it is still
        // showing after that, the assertion below fails. The latest dialog must be the
        // calibration's ProgressDialog, or the cast above throws.
        for (int i = 0; i < 1000 && dialog.isShowing(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void seekbarSetsEachStreamSavesAndVibrates() {
        MainActivity activity = Launcher.start().get();

        drag(activity, 57);
        // Level 5: the 15-step music stream scales by 2.15, the 7-step streams pass through.
        for (int stream : STREAMS) {
            // Music at 10 is 5 * 2.15 = 10.75, truncated to an int.
            assertEquals(stream == AudioManager.STREAM_MUSIC ? 10 : 5, audio.getStreamVolume(stream));
        }
        assertEquals(57, prefs.getInt("volume", 0));

        drag(activity, 0);
        // Dropping to 0 buzzes for 20 ms. A fresh activity then shows the saved 0 instead of the
        // default 45.
        assertEquals(20, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(0, ((SeekBar) Launcher.start().get().findViewById(R.id.volumeSeekbar)).getProgress());
    }

    @Test
    public void levelRules() {
        MainActivity activity = Launcher.start().get();
        // Progress 2 to 9 gives level 1, below that 0.
        drag(activity, 9);
        // 1 * 2.15 = 2.15 truncates to 2 on music, while alarm takes the level 1 as it is.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        drag(activity, 1);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // 25-step streams scale by 2.5.
        shadowOf(audio).setStreamMaxVolume(25);
        // This sets the maximum of every stream in the shadow, so all five scale alike; progress
        // 40 must then read 10 on each.
        drag(Launcher.start().get(), 40);
        for (int stream : STREAMS) {
            assertEquals(10, audio.getStreamVolume(stream));
        }
    }

    @Test
    public void topCalibratesThenStoresBoostAndNotifies() throws Exception {
        MainActivity activity = Launcher.start().get();
        Equalizer equalizer = equalizerWithRange(activity);

        drag(activity, 100);
        ProgressDialog dialog = finishCalibration();

        assertEquals("Your audio settings are now optimized. Enjoy!", shadowOf(dialog).getMessage());
        assertBandsAtMax(equalizer);
        assertTrue(prefs.getBoolean("boosted", false));
        assertTrue(prefs.getBoolean("isMaxSeekerValue", false));
        // The saved system, media and notification volumes equal those streams' maxima.
        assertEquals(audio.getStreamMaxVolume(1), prefs.getInt("systemVolume", 0));
        assertEquals(audio.getStreamMaxVolume(3), prefs.getInt("mediaVolume", 0));
        assertEquals(audio.getStreamMaxVolume(5), prefs.getInt("notifyVolume", 0));
        // A first launch alone writes no launch_count, so this 1 comes from the boost path.
        assertEquals(1, Launcher.prefs("SpeakerBooster").getLong("launch_count", 0));

        // The boost notification is posted under id 710926 and opens MainActivity when tapped.
        Notification notification = notifications.getNotification(710926);
        assertEquals("Volume Booster", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("enabled", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.status_bar_icon, notification.getSmallIcon().getResId());
        assertEquals(activity.getResources().getColor(R.color.primary_dark), notification.color);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Leaving the top and coming back, without falling to 35, boosts nothing again.
        drag(activity, 90);
        drag(activity, 100);
        // The latest dialog is unchanged and there is no toast, so neither calibration nor an
        // immediate boost ran.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void boostWindowAndThreshold() throws Exception {
        MainActivity activity = Launcher.start().get();
        drag(activity, 100);
        ProgressDialog calibration = finishCalibration();

        // 36 keeps the boost, 35 clears it and its notification.
        drag(activity, 36);
        assertTrue(prefs.getBoolean("boosted", false));
        assertEquals(1, notifications.size());
        // 35 is the first value that resets: both flags are cleared and the notification is
        // cancelled.
        drag(activity, 35);
        assertFalse(prefs.getBoolean("boosted", false));
        assertFalse(prefs.getBoolean("isMaxSeekerValue", false));
        assertEquals(0, notifications.size());

        // Within two minutes the top boosts at once.
        Equalizer equalizer = equalizerWithRange(activity);
        drag(activity, 100);
        // No new calibration dialog appears; the boost_message toast signals the immediate boost.
        assertSame(calibration, ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.boost_message), ShadowToast.getTextOfLatestToast());
        assertBandsAtMax(equalizer);
        assertTrue(prefs.getBoolean("boosted", false));
        assertTrue(prefs.getBoolean("isMaxSeekerValue", false));
        assertEquals(1, notifications.size());

        // After two minutes a climb from 35 calibrates again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // The idle above advances the main looper's clock by two minutes, running whatever was
        // posted for that span. The climb from 35 must then calibrate again.
        drag(activity, 35);
        drag(activity, 100);
        // A new ProgressDialog means calibration ran again.
        assertNotSame(calibration, ShadowDialog.getLatestDialog());
        finishCalibration();
    }

    @Test
    public void relaunchWhenBoostedRaisesBandsAndNotifies() {
        prefs.edit().putBoolean("boosted", true).putBoolean("isMaxSeekerValue", true).commit();
        // Before onResume, which takes a new equalizer here; an unset band has no level to read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        // Built directly, not through Launcher.start(), so boostAllowed is not reset and only
        // onCreate runs. The stored boosted flag alone makes creation post the notification and
        // raise the bands.
        assertEquals(1, notifications.size());
        assertBandsAtMax(Launcher.field(activity, "equalizer"));
    }
}
