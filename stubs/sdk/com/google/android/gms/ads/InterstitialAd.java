package com.google.android.gms.ads;

import android.content.Context;

import com.lannonex.stoptinnitus.ads.AdListener;

/**
 * Stand-in for the AdMob SDK's interstitial (no network, nothing drawn): loadAd makes the ad ready
 * as AdRequest says, a() tells whether it is ready, and b() shows a ready ad once, reporting it
 * opened.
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

    public boolean a() {
        return ready;
    }

    public void b() {
        if (ready) {
            ready = false;
            if (listener != null) {
                listener.b();
            }
        }
    }
}
