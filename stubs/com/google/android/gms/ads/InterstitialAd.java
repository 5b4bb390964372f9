// Stand-in for the ad SDK's InterstitialAd (com.google.android.gms.ads), which is not served here.
// There is no ad server: every load fails, and the listener is told so.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    /** The SDK's code for a request that got no ad. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Fails inside this call, unlike the SDK, which loads asynchronously.
     */
    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    /** Nothing ever loads, so there is nothing to show. */
    public void show() {
    }
}
