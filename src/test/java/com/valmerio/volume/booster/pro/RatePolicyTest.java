/*
 * Checks RateHelper's launch counter in the SpeakerBooster preferences and its rate dialog. It
 * also checks that the ad splash is skipped without a network, and checks the request for
 * notification policy access. Robolectric gives each test a fresh application, so the preferences
 * start empty. Every Launcher.start() builds a new activity over those same preferences.
 */
package com.valmerio.volume.booster.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The rate prompt, policy access and the ad splash's branches. */
@RunWith(RobolectricTestRunner.class)
public class RatePolicyTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences counts = Launcher.prefs("SpeakerBooster");

    /** Counts up to the fifth launch, which shows the rate dialog. */
    private Dialog countToRateDialog(Activity activity) {
        // With the count at 0, the first four checks return true. The fifth returns false and
        // leaves the rate dialog as the latest one.
        for (int i = 0; i < 4; i++) {
            assertTrue(RateHelper.checkLaunchCount(activity));
        }
        assertFalse(RateHelper.checkLaunchCount(activity));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void secondCreationCountsAndFifthCountShowsRateDialog() {
        // The first launch, paused here, leaves no launch_count; only the second creation writes
        // 1.
        Launcher.start().pause();
        assertFalse(counts.contains("launch_count"));
        MainActivity activity = Launcher.start().get();
        assertEquals(1, counts.getLong("launch_count", 0));

        // Back to 0, so that the five checks in countToRateDialog land exactly on the dialog.
        counts.edit().putLong("launch_count", 0).commit();
        Dialog dialog = countToRateDialog(activity);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.maybe_later).performClick();
        // Maybe later puts the count back to 0, which is why the second countToRateDialog can
        // reach the dialog again.
        assertEquals(0, counts.getLong("launch_count", -1));

        dialog = countToRateDialog(activity);
        dialog.findViewById(R.id.i_love_it).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertTrue(counts.getBoolean("dontshowagain", false));
        assertFalse(dialog.isShowing());

        // With dontshowagain set, the check returns true, leaves the count at 5 and builds no new
        // dialog.
        assertTrue(RateHelper.checkLaunchCount(activity));
        assertEquals(5, counts.getLong("launch_count", 0));
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // Without an app store to open the link, the tap still closes the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves, such as this
        // market link, throws ActivityNotFoundException.
        RateHelper.showRateDialog(activity, counts.edit());
        ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noNetworkNoSplash() {
        // There is no active network, so the start runs without connectivity.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Launcher.start();
        assertFalse(ShadowDialog.getShownDialogs().contains(AdSplashHelper.splashDialog));
    }

    @Test
    public void policyAccessResult() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationPolicyAccessGranted(false);
        MainActivity activity = Launcher.start().get();
        // Lacking access, the activity asks for it at creation through the policy access settings
        // screen, with request code 13432.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS", request.intent.getAction());
        assertEquals(13432, request.requestCode);

        shadowOf(manager).setNotificationPolicyAccessGranted(true);
        // Access granted with RESULT_OK keeps the activity open; access denied with
        // RESULT_CANCELED, below, finishes it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());

        shadowOf(manager).setNotificationPolicyAccessGranted(false);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
