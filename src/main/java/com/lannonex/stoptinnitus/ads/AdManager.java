/*
 * Chooses an ad network for each placement and drives one interstitial through loading and
 * showing, with banners handled separately. A network is picked by rotating through a comma list,
 * starting after the name last stored in preferences for that placement. Any network whose ad unit
 * id is missing from the app config is skipped, and the pick is written back so the next choice
 * starts after it. Interstitial loads retry through the provider's failure callback, alternating
 * networks, until a fixed number of attempts is used. Flags record whether an ad is loaded and
 * whether one was shown, and showInterstitial acts only after a successful load.
 */
package com.lannonex.stoptinnitus.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.lannonex.stoptinnitus.R;
import com.lannonex.stoptinnitus.share.AdPlacement;
import com.lannonex.stoptinnitus.utils.AppWrapper;
import com.lannonex.stoptinnitus.utils.PrefHelper;
import com.lannonex.stoptinnitus.utils.StringUtil;

import java.util.Arrays;

public final class AdManager {

    /**
     * Order in which interstitial networks are rotated; each name must match a case in
     * pickProvider and the network field of the config entries.
     */
    private final String providerOrder = "admob,appnext";
    /**
     * Banners rotate over this single name, so the same network is picked every time.
     */
    private final String primaryProvider = "admob";
    private final Context context;
    /**
     * Retries continue while loadAttempts is at most this value, and the counter goes up before
     * each load and is never reset. So a first load and up to three retries can run: when the
     * fourth load fails, loadAttempts is 4 and the chain stops.
     */
    private final int maxRetries = 3;
    private int loadAttempts = 0;
    /**
     * Name of the network whose load was started last, compared case-insensitively with the next
     * pick.
     */
    private String lastSourceName = "";
    private AdProvider provider = null;
    private boolean loaded = false;
    private boolean shown = false;

    /**
     * Reflects the current provider's shown flag, which its SDK callbacks and show or hide calls
     * keep up to date; false when no provider has been picked.
     */
    public boolean isShowing() {
        return this.provider != null ? this.provider.isShown() : false;
    }

    public AdManager(final Context ctx) {
        context = ctx;
    }

    public void loadAd() {
        // Once an ad has loaded, further calls do nothing until showInterstitial clears the loaded
        // flag.
        if (this.context != null && !this.loaded) {
            AdPlacement.Kind adKind = AdPlacement.Kind.INTERSTITIAL;
            provider = pickProvider(adKind, providerOrder, getStoredSource(adKind));
            // A provider named like the last attempt is not loaded again; after a failure the
            // rotation yields the other network, so retries alternate between them. A load that is
            // skipped forgets the name, so a later load may try that network again.
            if (provider != null && !lastSourceName.equalsIgnoreCase(provider.getProviderName())) {
                loadAttempts += 1;
                lastSourceName = provider.getProviderName();
                // The listener goes on the new provider only, so one failure triggers one retry,
                // and the retry registers its own listener on the provider it picks.
                provider.addListener(new AdProvider.AdListener() {
                    @Override
                    public void onLoaded() {
                        loaded = true;
                    }

                    @Override
                    public void onFailed() {
                        loaded = false;
                        // try again
                        if (loadAttempts <= maxRetries) {
                            loadAd();
                        }
                    }
                });
                provider.load();
            } else {
                lastSourceName = "";
            }
        }
    }

    /**
     * shown is never cleared, so this manager shows at most one interstitial; loaded is cleared,
     * so a later loadAd can fetch again.
     */
    public void showInterstitial() {
        if (provider != null && this.loaded && !shown) {
            provider.showInterstitial();
            loaded = false;
            shown = true;
        }
    }

    /**
     * Only the current interstitial provider is hidden, because this manager does not keep banner
     * providers.
     */
    public void hideAd() {
        if (provider != null) {
            provider.hide();
        }
    }

    public void showBanner(RelativeLayout relLayout) {
        if (this.context != null && relLayout != null) {
            AdPlacement.Kind adKind = AdPlacement.Kind.BANNER;

            AdProvider bannerProvider = pickProvider(adKind, primaryProvider, getStoredSource(adKind));
            if (bannerProvider != null) {
                bannerProvider.showBanner(relLayout);
            }
        }
    }

    /**
     * Returns the first network, in rotation order, that has an ad unit id for this kind, or null
     * when none qualifies. It tries at most as many networks as the list has entries. The loop
     * variable is overwritten on each pass, so the split list only sets the number of passes.
     */
    private AdProvider pickProvider(AdPlacement.Kind adKind, String providerList, String lastSource) {
        final String[] sortedProviders = providerList.split(",", -1);
        if (sortedProviders != null) {
            for (String providerName : sortedProviders) {
                if (adKind != null && StringUtil.isNotEmpty(providerList)) {
                    if (StringUtil.isNotEmpty(providerList)) {// rotate to the provider after the last used one
                        String[] doubledList = (providerList + "," + providerList).split(",", -1);
                        if (doubledList != null && doubledList.length > 0) {
                            // Worked with "admob,appnext", the doubled list is admob, appnext,
                            // admob, appnext. A stored "" gives index -1, then 0, which is
                            // "admob". A stored "admob" gives 1, "appnext", and a stored "appnext"
                            // gives 2, "admob". An unknown name also lands on 0. Because indexOf
                            // finds the first match, the step never runs past the end.
                            int idxCur = StringUtil.isNotEmpty(lastSource) ? Arrays.asList(doubledList).indexOf(lastSource) : -1;
                            // next
                            idxCur++;
                            providerName = doubledList[idxCur];
                            // a rejected pick makes the next pass try the network after it
                            lastSource = providerName;
                        } else {
                            providerName = null;
                        }
                    } else {
                        providerName = null;
                    }
                    if (adKind != null) {
                        // The pick is saved before it is validated, so a rejected network still
                        // becomes the stored last source and the next call starts after it.
                        String key = getSourceKey(adKind);
                        if (StringUtil.isNotEmpty(key)) {
                            PrefHelper.setPref(key, providerName);
                        }
                    }

                    AdProvider provider = null;
                    if (StringUtil.isNotEmpty(providerName)) {
                        // now load it up depending on which one we picked to be shown
                        switch (providerName) {
                            case "admob":
                                provider = new AdMobProvider(this.context);
                                break;
                            case "appnext":
                                provider = new AppnextProvider(this.context);
                                break;
                        }
                    }
                    if (provider != null) {
                        // lastly check that id is valid
                        if (!StringUtil.isNotEmpty(provider.getSourceId(adKind))) {
                            provider = null;
                        }
                    }
                    if (provider != null) {
                        // if we find good provider, return it
                        return provider;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Yields "" when nothing was stored and null for kinds without a preference key; pickProvider
     * treats both as having no last source.
     */
    private static String getStoredSource(AdPlacement.Kind adKind) {
        if (adKind != null) {
            String key = getSourceKey(adKind);
            if (StringUtil.isNotEmpty(key)) {
                return PrefHelper.getPref(key, "");
            }
        }
        return null;
    }

    /**
     * Only banner and interstitial kinds have a key. The key is a string resource read through the
     * application context, so it does not depend on the manager's own context.
     */
    private static String getSourceKey(AdPlacement.Kind adKind) {
        if (adKind != null) {
            int resId = 0;
            if (adKind == AdPlacement.Kind.BANNER) {
                resId = R.string.ads_last_banner_source;
            } else if (adKind == AdPlacement.Kind.INTERSTITIAL) {
                resId = R.string.ads_last_interstital_source;
            }
            if (resId != 0) {
                return AppWrapper.getAppContext().getResources().getString(resId);
            }
        }
        return null;
    }
}
