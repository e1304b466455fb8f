package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's ad listener: every event is a no-op here, for the providers to
 * override.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
