/*
 * Launches through the launcher and checks the state the first screen starts in. BoosterApp is the
 * singleton, and its window width comes from the display metrics. The seekbar sits at 45, play is
 * shown and stop hidden, and the ad splash has been shown and already closed by the time setup()
 * returns.
 */
package com.valmerio.volume.booster.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launcher opens MainActivity in BoosterApp. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainScreen() {
        MainActivity activity = Launcher.start().get();

        BoosterApp app = (BoosterApp) activity.getApplication();
        assertSame(app, BoosterApp.getInstance());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, app.windowWidth);
        // Integer math: a 320-pixel width gives 320 * 960 / 640 = 480.
        assertEquals(app.windowWidth * 960 / 640, app.scaledHeight);
        assertEquals(45, ((SeekBar) activity.findViewById(R.id.volumeSeekbar)).getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.stopButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boost).getVisibility());
        assertTrue(ShadowDialog.getShownDialogs().contains(AdSplashHelper.splashDialog));
        assertFalse(AdSplashHelper.splashDialog.isShowing());
    }
}
