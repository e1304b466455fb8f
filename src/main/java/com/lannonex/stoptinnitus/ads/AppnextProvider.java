/*
 * Adapts the Appnext SDK to the provider interface for interstitials only, using the configured
 * interstitial id as the Appnext app id. load wires the SDK's loaded, no-ads, opened and closed
 * callbacks to the base class's listener and shown-flag methods, then starts caching an ad.
 * showInterstitial and hide show and hide the bubble once the SDK reports it ready or visible.
 */
package com.lannonex.stoptinnitus.ads;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.appnext.appnextsdk.Appnext;
import com.appnext.appnextsdk.NoAdsInterface;
import com.appnext.appnextsdk.OnAdLoadInterface;
import com.appnext.appnextsdk.PopupClosedInterface;
import com.appnext.appnextsdk.PopupOpenedInterface;
import com.lannonex.stoptinnitus.share.AdPlacement;
import com.lannonex.stoptinnitus.utils.StringUtil;

public final class AppnextProvider extends AdProvider {

    private final Context context;
    private Appnext appnext = null;

    public AppnextProvider(final Context ctx) {
        super("appnext");
        context = ctx;
    }

    @Override
    public void load() {
        String interstitialId = super.getSourceId(AdPlacement.Kind.INTERSTITIAL);
        // With no context or no configured id, no Appnext instance is made, and neither success
        // nor failure is reported.
        if (context != null && StringUtil.isNotEmpty(interstitialId)) {
            appnext = new Appnext(this.context);
            appnext.setAppID(interstitialId);
            appnext.setAdLoadInterface(new OnAdLoadInterface() {
                @Override
                public void adLoaded() {
                    // Success and the no-ads case are the only results passed to listeners; the
                    // no-ads callback is what lets AdManager retry on another network.
                    Log.i("XX_ADS", "appnext GOT ADS, YAY!");
                    notifyLoaded();
                }
            });
            appnext.setNoAdsInterface(new NoAdsInterface() {
                @Override
                public void noAds() {
                    Log.i("XX_NOADS", "appnext noads");
                    notifyFailed();
                }
            });
            appnext.setPopupOpenedInterface(new PopupOpenedInterface() {
                @Override
                public void popupOpened() {
                    setShown(true);
                }
            });
            appnext.setPopupClosedCallback(new PopupClosedInterface() {
                @Override
                public void popupClosed() {
                    setShown(false);
                }
            });

            appnext.cacheAd();
        }
    }

    @Override
    public void showInterstitial() {
        if (appnext != null && appnext.isReady()) {
            // Errors from the SDK are printed and swallowed, leaving the shown flag as it was.
            try {
                appnext.showBubble();
                setShown(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void hide() {
        if (appnext != null) {
            try {
                // The flag is cleared only when a bubble was actually visible and hiding it did
                // not throw.
                if (appnext.isBubbleVisible()) {
                    appnext.hideBubble();
                    setShown(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showBanner(RelativeLayout relLayout) {
        // banners are not supported by this provider
        setShown(false);
    }
}
