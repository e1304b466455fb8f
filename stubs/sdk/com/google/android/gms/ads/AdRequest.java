package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's ad request (no network): a request is built by Builder.build(), and a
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

    /** Tells the listener how a load went: onAdLoaded when it was served, onAdFailedToLoad otherwise. */
    static void report(boolean served, AdListener listener) {
        if (listener != null) {
            if (served) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        }
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
