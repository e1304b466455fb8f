package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's ad sizes: a is the standard 320 x 50 dp banner.
 */
public final class AdSize {

    public static final AdSize a = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
