// Stand-in for the ad SDK's AdListener (com.google.android.gms.ads), which is not served here:
// the callbacks that AdSplashHelper overrides, each doing nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
