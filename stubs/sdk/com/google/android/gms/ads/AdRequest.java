package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's ad request (no network): a request is built by Builder.a(), and a
 * load with it succeeds for an ad unit id of the form ca-app-pub-DIGITS/DIGITS and fails with
 * ERROR_CODE_INVALID_REQUEST otherwise.
 */
public final class AdRequest {

    static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    static boolean serves(String adUnitId) {
        return adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
    }

    /** Tells the listener how a load went: a() when it was served, onAdFailedToLoad otherwise. */
    static void report(boolean served, com.lannonex.stoptinnitus.ads.AdListener listener) {
        if (listener != null) {
            if (served) {
                listener.a();
            } else {
                listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        }
    }

    public static final class Builder {

        public AdRequest a() {
            return new AdRequest();
        }
    }
}
