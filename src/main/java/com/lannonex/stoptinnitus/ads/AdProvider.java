/*
 * Base for ad networks: it holds the network's name, a list of load listeners and a shown flag
 * that subclasses set from their SDK callbacks. getSourceId maps a placement kind to the ad unit
 * id configured for this network. Subclasses call notifyLoaded or notifyFailed to pass load
 * results to every listener in the order they were added.
 */
package com.lannonex.stoptinnitus.ads;

import android.widget.RelativeLayout;

import com.lannonex.stoptinnitus.model.AdInfo;
import com.lannonex.stoptinnitus.share.AdPlacement;
import com.lannonex.stoptinnitus.share.AppConfig;
import com.lannonex.stoptinnitus.utils.AppWrapper;
import com.lannonex.stoptinnitus.utils.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class AdProvider {

    /**
     * Listeners are only added, never removed, so each one hears every later load result of this
     * provider.
     */
    protected final ArrayList<AdListener> listeners = new ArrayList<>();
    private final String providerName;
    private boolean shown = false;

    public AdProvider(final String name) {
        providerName = name;
    }

    public final String getProviderName() {
        return providerName;
    }

    /**
     * Parses the app config afresh on each call and scans its ads for the first entry whose
     * network equals this provider's name and whose type equals the kind's string form, both
     * compared case-sensitively. Returns that entry's id, or null when nothing matches or the kind
     * is null.
     */
    public final String getSourceId(AdPlacement.Kind adKind) {
        // get current app config and find current Ad provider and return its id
        if (adKind != null) {
            final String adType = adKind.toString();
            AppConfig appConfig = new AppConfig(AppWrapper.getConfigJson());
            final String network = providerName;
            AdInfo info = null;
            if (StringUtil.isNotEmpty(network) && StringUtil.isNotEmpty(adType)) {
                Iterator<AdInfo> iterator = appConfig.getAds().iterator();
                while (iterator.hasNext()) {
                    AdInfo adInfo = iterator.next();
                    if (adInfo.getNetwork().equals(network) && adInfo.getType().equals(adType)) {
                        info = adInfo;
                        break;
                    }
                }
            }
            return info != null ? info.getId() : null;
        }
        return null;
    }

    public abstract void load();

    public abstract void showBanner(RelativeLayout relLayout);

    public abstract void showInterstitial();

    public final void addListener(AdListener listener) {
        this.listeners.add(listener);
    }

    public final boolean isShown() {
        return shown;
    }

    /**
     * Written by subclasses from show and hide calls and from SDK callbacks, and read through
     * isShown.
     */
    protected final void setShown(boolean shown) {
        this.shown = shown;
    }

    public abstract void hide();

    protected final void notifyFailed() {
        for (AdListener listener : this.listeners) {
            listener.onFailed();
        }
    }

    protected final void notifyLoaded() {
        for (AdListener listener : this.listeners) {
            listener.onLoaded();
        }
    }

    public interface AdListener {

        void onLoaded();

        void onFailed();
    }
}
