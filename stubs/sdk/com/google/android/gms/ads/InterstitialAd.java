package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob SDK's interstitial (no network, nothing drawn): loadAd makes the ad ready
 * as AdRequest says, isLoaded() tells whether it is ready, and show() shows a ready ad once,
 * reporting it opened.
 */
public final class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private boolean ready = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        ready = AdRequest.serves(adUnitId);
        AdRequest.report(ready, listener);
    }

    public boolean isLoaded() {
        return ready;
    }

    public void show() {
        if (ready) {
            ready = false;
            if (listener != null) {
                listener.onAdOpened();
            }
        }
    }
}
