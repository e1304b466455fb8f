/*
 * Robolectric tests of WebBrowser, the in-app browser that MainActivity opens for links. open()
 * reaches it the way the app does: it calls navigateTo on the main WebView's JsBridge with a
 * "jump/#" URL, builds WebBrowser from the intent this starts, and advances the clock 100 ms so
 * the first load runs. The tests then check its buttons and menu, how its WebViewClient chooses
 * between loading a URL in place and handing it to another app, and the banner that appears after
 * several in-page loads.
 */
package com.lannonex.stoptinnitus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;
import com.lannonex.stoptinnitus.share.JsBridge;
import com.lannonex.stoptinnitus.utils.AppWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {

    private static final String CLINICS = "http://stoptinnitus-stub.test:18731/stoptinnitus/clinics";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        main = TestSupport.startMain();
        // Drains the activity that MainActivity starts on launch, so open() reads the intent that
        // navigateTo started.
        TestSupport.nextStarted(main);
    }

    private WebBrowser open(String url) {
        WebView mainView = main.findViewById(R.id.webViewerMain);
        ((JsBridge) shadowOf(mainView).getJavascriptInterface("Android")).navigateTo("jump/#" + url);
        // The intent is read from main's shadow right after navigateTo, so nothing else may start
        // an activity in between.
        WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return browser;
    }

    private WebView webView(WebBrowser browser) {
        return browser.findViewById(R.id.webBrowserMain);
    }

    /**
     * Builds a ResolveInfo for an activity named after the package plus ".ViewActivity", so the
     * package manager can report that package as the handler for an intent.
     */
    private static ResolveInfo handler(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = packageName + ".ViewActivity";
        info.activityInfo.packageName = packageName;
        info.activityInfo.applicationInfo = RuntimeEnvironment.getApplication().getApplicationInfo();
        return info;
    }

    @Test
    public void loadsTheUrlAndItsButtonsShareOpenOutsideRefreshAndReturnTheLastUrl() throws Exception {
        WebBrowser browser = open(CLINICS);
        assertEquals(CLINICS, shadowOf(webView(browser)).getLastLoadedUrl());

        // Share puts a greeting and a blank line before the page URL.
        browser.findViewById(R.id.webBrowserButtonShare).performClick();
        Intent shared = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey, check out\n\n" + CLINICS));

        // The cancel button toggles: the first click tags it REFRESH, and the second clears the
        // tag and reloads, giving one reload in all.
        ImageButton cancel = browser.findViewById(R.id.webBrowserCancel);
        cancel.performClick();
        assertEquals("REFRESH", cancel.getTag());
        cancel.performClick();
        assertNull(cancel.getTag());
        assertEquals(1, shadowOf(webView(browser)).getReloadInvocations());

        shadowOf(browser).clickMenuItem(R.id.webbrowser_load_external);
        assertEquals(CLINICS, shadowOf(browser).getNextStartedActivity().getDataString());

        // A second browser's back button does not finish it at once but after 100 ms, returning
        // RESULT_OK with the last URL under WEB_BROWSER_LAST_URL.
        WebBrowser other = open(CLINICS);
        other.findViewById(R.id.webBrowserButtonBack).performClick();
        assertFalse(other.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
        assertEquals(CLINICS, shadowOf(other).getResultIntent().getStringExtra("WEB_BROWSER_LAST_URL"));
    }

    @Test
    public void linksGoToTheirOnlyAppOrOutsideAndNoUrlCloses() throws Exception {
        // Starts with no resolved activities kept in AppWrapper, then registers one app as the
        // only handler for the video URL.
        AppWrapper.setResolvedActivities(null);
        String video = "http://stoptinnitus-stub.test:18731/stoptinnitus/video";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(video)), handler("com.example.player"));
        WebBrowser browser = open(CLINICS);
        WebView view = webView(browser);

        // A same-site http link loads in place (false), while mailto is sent out through an intent
        // and returns true.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, CLINICS + "?page=2"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:care@example.org"));
        assertEquals("mailto:care@example.org", shadowOf(browser).getNextStartedActivity().getDataString());

        // The video URL has exactly one handler, so its intent goes straight to that component
        // through the application context, and the browser finishes 100 ms later.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, video));
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.player.ViewActivity", app.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(browser.isFinishing());

        // Without a BROWSE2URL extra, WebBrowser finishes during setup.
        WebBrowser empty = Robolectric.buildActivity(WebBrowser.class, new Intent(main, WebBrowser.class)).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void showsABannerAfterEnoughBrowses() throws Exception {
        // Three in-page loads plus 2.5 s on the clock are enough for one AdView to be placed in
        // the banner container.
        WebBrowser browser = open(CLINICS);
        WebView view = webView(browser);
        ViewGroup banner = browser.findViewById(R.id.adBannerContainer);
        for (int i = 0; i < 3; i++) {
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, CLINICS + "?page=" + i);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
