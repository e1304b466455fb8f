/*
 * Wraps Google Mobile Ads for both placements and looks up the ad unit id for each kind in the app
 * config through the base class. load creates and requests an interstitial. Its callbacks forward
 * success and failure to the listeners and track whether the ad is on screen. showInterstitial
 * shows the ad only once it has finished loading. showBanner builds a banner view, requests an ad
 * and adds the view to the supplied layout straight away.
 */
package com.lannonex.stoptinnitus.ads;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lannonex.stoptinnitus.share.AdPlacement;
import com.lannonex.stoptinnitus.utils.StringUtil;

public final class AdMobProvider extends AdProvider {

    private final Context context;
    /**
     * Set by load and replaced on each call; stays null while the context or the interstitial id
     * is missing, which makes showInterstitial do nothing.
     */
    private InterstitialAd interstitial = null;

    public AdMobProvider(final Context ctx) {
        super("admob");
        context = ctx;
    }

    @Override
    public void load() {
        String interstitialId = super.getSourceId(AdPlacement.Kind.INTERSTITIAL);
        // Without an interstitial id in the config nothing is requested and no listener is ever
        // called, so a caller waiting for a result gets none.
        if (context != null && StringUtil.isNotEmpty(interstitialId)) {
            interstitial = new InterstitialAd(this.context);
            interstitial.setAdUnitId(interstitialId);
            // Load failures reach the AdProvider listeners, which AdManager uses to retry;
            // onAdLoaded reports success, while onAdOpened and onAdClosed set and clear the shown
            // flag.
            interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    notifyFailed();
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {
                    notifyLoaded();
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    setShown(true);
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    setShown(false);
                    super.onAdClosed();
                }
            });

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitial.loadAd(adRequest);
        }
    }

    @Override
    public void showInterstitial() {
        // Does nothing until the SDK reports the ad loaded; shown is set here and again by
        // onAdOpened.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            setShown(true);
        }
    }

    @Override
    public void hide() {
        // Only the flag is cleared; an interstitial already on screen and any banner view are left
        // as they are.
        setShown(false);
    }

    @Override
    public void showBanner(RelativeLayout relLayout) {
        // Each call creates another AdView and adds it to relLayout.
        if (this.context != null && relLayout != null) {
            final AdView adView;
            final String bannerId;
            bannerId = super.getSourceId(AdPlacement.Kind.BANNER);
            if (StringUtil.isNotEmpty(bannerId)) {
                adView = new AdView(this.context);
                adView.setAdUnitId(bannerId);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // A failure reaches only the listeners added to this instance, and
                        // AdManager.showBanner adds none, so a banner failure triggers no retry.
                        notifyFailed();
                        super.onAdFailedToLoad(i);
                    }
                });

                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
                // add view to container
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                relLayout.addView(adView, layoutParams);
                // The flag is set as soon as the view is added, before the ad request has
                // answered.
                setShown(true);
            }

        }
    }
}
