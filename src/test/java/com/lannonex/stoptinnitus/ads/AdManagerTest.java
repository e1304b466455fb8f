/*
 * Checks how AdManager picks, loads and shows interstitials from the ads array of the app config.
 * Each test rewrites the config through AppWrapper, builds managers on the application context and
 * reads back the last serving network from the default shared preferences. That value outlives
 * each manager, so consecutive managers in one test see the previous pick, which is how
 * alternation is observed.
 */
package com.lannonex.stoptinnitus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lannonex.stoptinnitus.utils.AppWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * An AdMob interstitial entry whose %s is the ad unit id: the form ca-app-pub-digits/digits is
     * expected to load, and any other is expected to fail.
     */
    private static final String ADMOB = "{\"network\":\"admob\",\"type\":\"interstitial\",\"id\":\"%s\"}";
    /**
     * The id is in UUID form, 8-4-4-4-12 hex digits; replacing its first group with "bad" breaks
     * that form, and such an entry is expected to fail to load.
     */
    private static final String APPNEXT = "{\"network\":\"appnext\",\"type\":\"interstitial\",\"id\":\"2a4f6c1e-9b3d-4e5f-8a7b-1c2d3e4f5a6b\"}";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every field before ads is given, even as an empty string, since AppConfigTest shows that a
     * missing one such as adnhost leaves the later fields unread.
     */
    private static void useAds(String... ads) {
        AppWrapper.setConfigJson("{\"err\":\"0\",\"app\":\"stoptinnitus\",\"cv\":\"12\",\"mpv\":\"10\",\"datahost\":\"\","
                + "\"marketurl\":\"\",\"adnhost\":\"\",\"ads\":[" + String.join(",", ads) + "]}");
    }

    private String lastInterstitialSource() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ads_last_interstitial_source", "");
    }

    /** Loads and shows an interstitial with a new manager; tells whether one is on screen. */
    private boolean loadAndShow() {
        // A new manager each time, so only the stored preference carries the rotation from one
        // call to the next.
        AdManager manager = new AdManager(context);
        manager.loadAd();
        manager.showInterstitial();
        return manager.isShowing();
    }

    @Test
    public void interstitialsRotateBetweenTheNetworks() {
        // Both networks can load, so the three rounds trace admob, appnext, admob.
        useAds(String.format(ADMOB, "ca-app-pub-1000000000000001/1000000002"), APPNEXT);

        assertTrue(loadAndShow());
        assertEquals("admob", lastInterstitialSource());
        assertTrue(loadAndShow());
        assertEquals("appnext", lastInterstitialSource());
        assertTrue(loadAndShow());
        assertEquals("admob", lastInterstitialSource());
    }

    @Test
    public void failedLoadRetriesWithTheOtherNetworkAndShowsOnce() {
        // AdMob fails here, so a single loadAd is expected to fall back to Appnext and record it
        // before anything is shown.
        useAds(String.format(ADMOB, "not-an-ad-unit"), APPNEXT);
        AdManager manager = new AdManager(context);

        manager.loadAd();
        assertEquals("appnext", lastInterstitialSource());
        manager.showInterstitial();
        assertTrue(manager.isShowing());
        manager.hideAd();
        assertFalse(manager.isShowing());
        // The Appnext ad is spent once shown, so without another loadAd this second show puts
        // nothing on screen.
        manager.showInterstitial();
        assertFalse(manager.isShowing());
    }

    @Test
    public void retriesStopAndNetworksWithoutAnIdAreSkipped() {
        // Neither network can load, so the retries are expected to end with nothing shown.
        useAds(String.format(ADMOB, "not-an-ad-unit"), APPNEXT.replace("2a4f6c1e", "bad"));
        assertFalse(loadAndShow());

        useAds(String.format(ADMOB, "ca-app-pub-1000000000000001/1000000002"));
        // Clears the saved source so the next pick starts as if no interstitial had been shown.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ads_last_interstitial_source", "").commit();
        assertTrue(loadAndShow());
        // appnext has no id, so the rotation passes it and comes back to admob
        assertTrue(loadAndShow());
        assertEquals("admob", lastInterstitialSource());
    }
}
