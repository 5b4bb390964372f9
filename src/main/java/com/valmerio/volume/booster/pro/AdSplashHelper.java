/*
 * Covers the screen with a full-screen splash dialog while an interstitial ad loads, and removes
 * it once the ad fails or is shown. The constructor works in a fixed order: it records the
 * activity, builds the ad and the dialog, shows the dialog only when a network is connected,
 * installs the listener and then starts the load. The activity, dialog and ad are static, so each
 * new helper replaces the previous one's, and the static loadAd and the callbacks act on the
 * latest.
 */
package com.valmerio.volume.booster.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class AdSplashHelper {
    private static Timer adTimer;
    private static Activity activity;
    private ViewGroup rootView;
    public static Dialog splashDialog;
    public static InterstitialAd interstitialAd;

    /**
     * Reads the static activity, so it may run only after the constructor has assigned it; it
     * returns false when there is no active network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public AdSplashHelper(Activity activity, ViewGroup rootView) {
        this.activity = activity;
        this.rootView = rootView;

        this.interstitialAd = new InterstitialAd(this.activity);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        this.splashDialog = new Dialog(this.activity,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.splashDialog.setContentView(R.layout.splash);
        // Back cannot close the splash; only the failed or loaded callbacks remove it.
        this.splashDialog.setCancelable(false);
        if (isNetworkAvailable())
            this.splashDialog.show();
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                Log.v("TAG", "onAdClosed");
            }

            public void onAdFailedToLoad(int errorCode) {
                Log.v("TAG", "onAdFailedToLoad");
                // Dismissing here keeps a failed load from leaving the screen behind a splash the
                // user cannot close.
                splashDialog.dismiss();
                super.onAdFailedToLoad(errorCode);
            }

            public void onAdLeftApplication() {
                Log.v("TAG", "onAdLeftApplication");
                super.onAdLeftApplication();
            }

            public void onAdLoaded() {
                Log.v("TAG", "onAdLoaded");
                super.onAdLoaded();
                interstitialAd.show();
                adTimer = new Timer();
                // The splash is dismissed from a Timer thread 100 ms after the ad is asked to
                // show.
                AdSplashHelper.adTimer.schedule(new TimerTask() {
                    public void run() {
                        AdSplashHelper.splashDialog.dismiss();
                    }
                }, 100L);
            }

            public void onAdOpened() {
                Log.v("TAG", "onAdOpened");
                super.onAdOpened();
            }
        });
        // Loading starts only after the listener is set, so the loaded and failed callbacks reach
        // it.
        loadAd();
    }

    private static void loadAd() {
        AdRequest localAdRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(localAdRequest);
    }
}
