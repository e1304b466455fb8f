package com.appnext.appnextsdk;

import android.content.Context;

/**
 * Stand-in for the Appnext SDK's interstitial bubble (no network, nothing drawn): cacheAd makes an
 * ad ready for an app id in UUID form and reports it loaded, or reports no ads; showBubble shows a
 * ready ad once, reporting it opened, and hideBubble closes a visible one, reporting it closed.
 */
public final class Appnext {

    private String appId;
    private boolean ready = false;
    private boolean visible = false;
    private OnAdLoadInterface adLoadInterface;
    private NoAdsInterface noAdsInterface;
    private PopupOpenedInterface popupOpenedInterface;
    private PopupClosedInterface popupClosedInterface;

    public Appnext(Context context) {
    }

    public void setAppID(String appId) {
        this.appId = appId;
    }

    public void setAdLoadInterface(OnAdLoadInterface adLoadInterface) {
        this.adLoadInterface = adLoadInterface;
    }

    public void setNoAdsInterface(NoAdsInterface noAdsInterface) {
        this.noAdsInterface = noAdsInterface;
    }

    public void setPopupOpenedInterface(PopupOpenedInterface popupOpenedInterface) {
        this.popupOpenedInterface = popupOpenedInterface;
    }

    public void setPopupClosedCallback(PopupClosedInterface popupClosedInterface) {
        this.popupClosedInterface = popupClosedInterface;
    }

    public void cacheAd() {
        ready = appId != null && appId.matches("[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}");
        if (ready && adLoadInterface != null) {
            adLoadInterface.adLoaded();
        } else if (!ready && noAdsInterface != null) {
            noAdsInterface.noAds();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void showBubble() {
        if (ready) {
            ready = false;
            visible = true;
            if (popupOpenedInterface != null) {
                popupOpenedInterface.popupOpened();
            }
        }
    }

    public boolean isBubbleVisible() {
        return visible;
    }

    public void hideBubble() {
        if (visible) {
            visible = false;
            if (popupClosedInterface != null) {
                popupClosedInterface.popupClosed();
            }
        }
    }
}
