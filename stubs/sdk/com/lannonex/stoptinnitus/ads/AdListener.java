package com.lannonex.stoptinnitus.ads;

/**
 * Stand-in for the AdMob SDK's ad listener, which the providers name under this package: every
 * event is a no-op here, for the providers to override.
 * onAdFailedToLoad: the load failed with an error code; a(): loaded; b(): opened; c(): closed.
 */
public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
