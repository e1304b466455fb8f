/*
 * Robolectric tests of SplashScreen, which checks the network, fetches the app config from the
 * server that TestSupport starts, and then either opens MainActivity or reports the outcome
 * through its info text and its one button. Each test sets the connectivity state or the config
 * file before building the activity, because these checks run during setup. Tests that depend on
 * the fetch wait with TestSupport.await, because its result arrives after setup returns. The same
 * button serves as Retry or as a market download, depending on the outcome.
 */
package com.lannonex.stoptinnitus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannonex.stoptinnitus.share.AppConfig;
import com.lannonex.stoptinnitus.utils.AppWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubhost.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void offlineStartShowsRetryThatChecksTheNetworkAgain() throws Exception {
        // With the active mobile network marked disconnected, the splash stops before fetching and
        // shows no progress bar, the no-net text, a Retry button and a toast.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(mobile(NetworkInfo.State.DISCONNECTED));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        assertEquals(View.INVISIBLE, splash.findViewById(R.id.splashScreenProgressBar).getVisibility());
        assertEquals(splash.getString(R.string.no_net_blurb), ((TextView) splash.findViewById(R.id.splashScreenInfoText)).getText().toString());
        Button retry = splash.findViewById(R.id.splashScreenButton);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("Retry", retry.getText().toString());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        // Retry checks the network again; once it is connected, the splash goes on and starts
        // MainActivity.
        shadowOf(cm).setActiveNetworkInfo(mobile(NetworkInfo.State.CONNECTED));
        retry.performClick();
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
    }

    /**
     * Builds mobile network info that reports itself available, in the given connection state.
     */
    private static NetworkInfo mobile(NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, state);
    }

    @Test
    public void wifiOnlyDeviceWithoutAMobileRadioGoesOnToMainActivity() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Setting the mobile entry to null mimics a device without a mobile radio; the splash must
        // still treat the connected Wi-Fi as online.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void onlineStartKeepsTheConfigAndOpensMainActivity() throws Exception {
        // With the default config, the splash starts MainActivity, finishes itself and keeps the
        // fetched JSON in AppWrapper, which parses to app "stoptinnitus" with four feeds.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        Intent next = TestSupport.nextStarted(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        AppConfig kept = new AppConfig(AppWrapper.getConfigJson());
        assertEquals("stoptinnitus", kept.getApp());
        assertEquals(4, kept.getFeeds().size());
    }

    @Test
    public void versionBelowTheMinimumOffersTheMarketDownload() throws Exception {
        // With mpv raised to 15 the splash treats this build as below the minimum and, once the
        // fetch completes, shows a download button.
        TestSupport.serveConfig("mpv", "15");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Button download = splash.findViewById(R.id.splashScreenButton);
        TestSupport.await(() -> download.getVisibility() == View.VISIBLE);

        assertEquals("Download latest version", download.getText().toString());
        // The download button opens the market URI for this package and leaves the splash open.
        download.performClick();
        Intent market = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.lannonex.stoptinnitus", market.getDataString());
        assertFalse(splash.isFinishing());

        // With an empty marketurl there is nothing to download, so the progress bar stops and the
        // button stays hidden.
        TestSupport.serveConfig("mpv", "15", "marketurl", "");
        SplashScreen noMarket = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TestSupport.await(() -> noMarket.findViewById(R.id.splashScreenProgressBar).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, noMarket.findViewById(R.id.splashScreenButton).getVisibility());
    }

    @Test
    public void serverErrorShowsItsMessageWithTappableLinks() throws Exception {
        // A changed seed makes the answer fail verification; the splash shows the error text with
        // a link span whose first URL is the app's store page, sets LinkMovementMethod so the link
        // responds to taps, and stays open.
        TestSupport.serveConfig("seed", "another seed");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TextView info = splash.findViewById(R.id.splashScreenInfoText);
        TestSupport.await(() -> info.getText().length() > 0);

        assertTrue(info.getText().toString().startsWith("This copy of the app could not be verified."));
        URLSpan[] links = ((Spanned) info.getText()).getSpans(0, info.getText().length(), URLSpan.class);
        assertEquals("https://play.google.com/store/apps/details?id=com.lannonex.stoptinnitus", links[0].getURL());
        assertTrue(info.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.splashScreenProgressBar).getVisibility());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void answerThatIsNoConfigOffersRetry() throws Exception {
        // an empty config file: the server answers 500 with its error text
        StubServer.useConfig(File.createTempFile("config", ".json").toPath());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Button retry = splash.findViewById(R.id.splashScreenButton);
        TestSupport.await(() -> retry.getVisibility() == View.VISIBLE);

        assertEquals("Retry", retry.getText().toString());
        // After the failed answer leaves a Retry button, restarting the server on the default
        // config and tapping Retry fetches again and opens MainActivity.
        TestSupport.startServer();
        retry.performClick();
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
    }
}
