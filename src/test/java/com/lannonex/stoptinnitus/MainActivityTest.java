/*
 * Robolectric tests of MainActivity's startup, feed menu, back handling and options menu, and of
 * the JsBridge that its WebView page calls under the name "Android". setUp launches the app
 * through SplashScreen and expects MenuButtonActivity next, because nothing is cached yet. Module
 * pages are driven by hand. selectFeed hands MainActivity a menu result, and MainActivity then
 * loads the loader asset with that module's query parameters. runLoaderPage does what the page
 * would: it starts the request, fetches the module URL, saves the answer through the bridge and
 * ends the request, which caches the page in PageStore. The links scraped from that HTML are then
 * passed to navigateTo.
 */
package com.lannonex.stoptinnitus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonex.stoptinnitus.db.BookmarkStore;
import com.lannonex.stoptinnitus.db.PageStore;
import com.lannonex.stoptinnitus.share.JsBridge;
import com.lannonex.stoptinnitus.utils.AppWrapper;
import com.lannonex.stoptinnitus.utils.HttpFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Started afresh by setUp through the launcher path, so each test begins with a usage count of
     * 1.
     */
    private MainActivity main;
    /**
     * The intent that MainActivity started for MenuButtonActivity; it is reused as the request
     * when menu results are handed back to main.
     */
    private Intent menu;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        main = TestSupport.startMain();
        // with nothing cached yet, the app opens the feed menu
        menu = TestSupport.nextStarted(main);
        assertEquals(MenuButtonActivity.class.getName(), menu.getComponent().getClassName());
    }

    private WebView webView(Activity activity) {
        return activity.findViewById(R.id.webViewerMain);
    }

    /**
     * Parses the WebView's last loaded URL so tests can read query parameters such as mod, url, h1
     * and chtml.
     */
    private Uri loaded(Activity activity) {
        return Uri.parse(shadowOf(webView(activity)).getLastLoadedUrl());
    }

    /**
     * Returns the object MainActivity registered on its WebView as the JavaScript interface
     * "Android"; if nothing was registered under that name, the result is null.
     */
    private JsBridge bridge() {
        return (JsBridge) shadowOf(webView(main)).getJavascriptInterface("Android");
    }

    /** Does what the loader page does for the module that MainActivity loaded; returns its links. */
    private List<String> runLoaderPage() {
        Uri page = loaded(main);
        String url = page.getQueryParameter("url");
        // startAjaxRequest shows the progress bar and endAjaxRequest hides it again, as the two
        // asserts around the fetch check; saveJson stores the HTML under the page's mod parameter.
        bridge().startAjaxRequest(url);
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar).getVisibility());
        String html = HttpFetcher.fetchText(url);
        bridge().saveJson(html, page.getQueryParameter("mod"));
        bridge().endAjaxRequest("");
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar).getVisibility());
        List<String> links = new ArrayList<>();
        // Collects each href value in document order, so callers pick links by their position in
        // the served page and depend on that order.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (href.find()) {
            links.add(href.group(1));
        }
        return links;
    }

    private void selectFeed(String id) {
        // Builds the same result that MenuButtonActivity returns when a module is picked: the item
        // value, with the is-module flag set to true.
        Intent choice = new Intent().putExtra("SELECTED_MENU_ITEM_VALUE", id).putExtra("SELECTED_MENU_ITEM_IS_MODULE", true);
        shadowOf(main).receiveResult(new Intent(main, MenuButtonActivity.class), Activity.RESULT_OK, choice);
    }

    @Test
    public void mainScreenShowsTheCachedPageAtOnceThenTheDefaultModule() throws Exception {
        // One launch so far; the second startMain below raises the counter to 2.
        assertEquals(1, AppWrapper.getAppUsageCounter());
        selectFeed("therapy");
        runLoaderPage();

        // On this second launch a page is cached, so main first shows the loader asset with that
        // page's HTML in chtml, and after the looper runs it loads the default module "about"
        // without chtml.
        MainActivity again = TestSupport.startMain();

        assertEquals(2, AppWrapper.getAppUsageCounter());
        Uri cached = loaded(again);
        assertEquals("/android_asset/" + again.getString(R.string.module_loader_file), cached.getPath());
        assertTrue(cached.getQueryParameter("chtml").startsWith("<h2>Sound therapy</h2>"));
        TestSupport.await(() -> "about".equals(loaded(again).getQueryParameter("mod")));
        Uri module = loaded(again);
        assertEquals("About tinnitus", module.getQueryParameter("h1"));
        assertEquals(AppWrapper.getAppContext().getString(R.string.app_id), module.getQueryParameter("app"));
        assertEquals("http://stoptinnitus-stub.test:18731/stoptinnitus/about", module.getQueryParameter("url"));
        // host is the module url's scheme and authority with a trailing slash, and adn is the
        // authority alone.
        assertEquals("http://stoptinnitus-stub.test:18731/", module.getQueryParameter("host"));
        assertEquals("stoptinnitus-stub.test:18731", module.getQueryParameter("adn"));
        assertEquals("body { font-family: sans-serif; }", module.getQueryParameter("css"));
        assertNull(module.getQueryParameter("chtml"));
    }

    @Test
    public void feedMenuLoadsTheTappedModuleOrOpensAUrlFeedInTheBrowser() throws Exception {
        // The adapter is filled from the config feeds after setup, so the test waits for all four
        // rows before it taps any.
        MenuButtonActivity feeds = Robolectric.buildActivity(MenuButtonActivity.class, menu).setup().get();
        ListView list = feeds.getListView();
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("About tinnitus", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.menuTitle)).getText().toString());

        // Row 1 is a module feed: the menu finishes with a result that makes main load "therapy"
        // with its title as h1. Row 3 is a URL feed, and the same result path makes main open
        // WebBrowser on that URL instead.
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(feeds.isFinishing());
        shadowOf(main).receiveResult(menu, shadowOf(feeds).getResultCode(), shadowOf(feeds).getResultIntent());
        assertEquals("therapy", loaded(main).getQueryParameter("mod"));
        assertEquals("Sound therapy", loaded(main).getQueryParameter("h1"));

        // A new MenuButtonActivity is needed because the first one has already finished.
        MenuButtonActivity again = Robolectric.buildActivity(MenuButtonActivity.class, menu).setup().get();
        again.getListView().getAdapter().getView(3, null, again.getListView()).performClick();
        shadowOf(main).receiveResult(menu, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://stoptinnitus-stub.test:18731/stoptinnitus/clinics", browser.getStringExtra("BROWSE2URL"));
    }

    @Test
    public void backGoesBackInTheWebViewElseTheBackKeyExits() {
        // While the WebView can go back, both the back button and the back key call goBack, which
        // gives two invocations.
        shadowOf(webView(main)).setCanGoBack(true);
        main.findViewById(R.id.buttonBack).performClick();
        main.onBackPressed();
        assertEquals(2, shadowOf(webView(main)).getGoBackInvocations());

        // With no history the back button does nothing visible, while the back key finishes the
        // activity.
        shadowOf(webView(main)).setCanGoBack(false);
        main.findViewById(R.id.buttonBack).performClick();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void loaderPageBridgeCachesPagesAndHandlesItsLinks() throws Exception {
        selectFeed("about");
        List<String> links = runLoaderPage();

        // The cached content is the fetched HTML stored under the module name, the same key that
        // selectFeed passed.
        assertTrue(new PageStore(main).findPage("about").getContent().startsWith("<h2>About tinnitus</h2>"));

        // a WebView calls its bridge on a thread of its own
        JsBridge fromPage = bridge();
        Thread webViewThread = new Thread(() -> fromPage.msgBox("Could not load the page"));
        webViewThread.start();
        webViewThread.join();
        // The dialog is read only after the main looper has run, because msgBox was called from
        // another thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not load the page", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // On the about page, links 0 and 1 open WebBrowser (link 0 on the clinics URL), link 2
        // opens the same URL outside the app with ACTION_VIEW, and link 5 starts nothing.
        bridge().navigateTo(links.get(0));
        Intent jump = shadowOf(main).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), jump.getComponent().getClassName());
        assertEquals("http://stoptinnitus-stub.test:18731/stoptinnitus/clinics", jump.getStringExtra("BROWSE2URL"));

        bridge().navigateTo(links.get(1));
        assertEquals(WebBrowser.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        bridge().navigateTo(links.get(2));
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://stoptinnitus-stub.test:18731/stoptinnitus/clinics", outside.getDataString());

        bridge().navigateTo(links.get(5));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bookmarkOptionsSaveOnceAndInterstitialsSaveAtOnce() throws Exception {
        selectFeed("about");
        List<String> links = runLoaderPage();

        // Link 3 shows "Page options": the positive button bookmarks the page, a second positive
        // press reports the duplicate, and the negative button shares the title and URL through a
        // chooser.
        bridge().navigateTo(links.get(3));
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Page options", shadowOf(options).getTitle().toString());
        TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Bookmarked", ShadowToast.getTextOfLatestToast());

        bridge().navigateTo(links.get(3));
        TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Bookmark already exists", ShadowToast.getTextOfLatestToast());

        bridge().navigateTo(links.get(3));
        TestSupport.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("About tinnitus\nhttp://stoptinnitus-stub.test:18731/stoptinnitus/about"));

        // Resetting clears the latest dialog, so the null check proves that link 4 opened none;
        // link 4 saves its bookmark right away.
        ShadowAlertDialog.reset();
        bridge().navigateTo(links.get(4));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Bookmarked", ShadowToast.getTextOfLatestToast());

        // The newest bookmark comes first: the int bookmark from link 4 precedes the page from
        // link 3, and the duplicate attempt added nothing.
        List<String> saved = new ArrayList<>();
        new BookmarkStore(main).findAll().forEach(b -> saved.add(b.getUrl() + " " + b.getTitle() + " " + b.getType()));
        assertEquals(List.of("tips Relief tips int",
                "http://stoptinnitus-stub.test:18731/stoptinnitus/about About tinnitus page"), saved);
    }

    @Test
    public void mainMenuSharesRatesAndCloses() throws Exception {
        // A launch made after the counter is set to rate_button_usage shows the rate item, while
        // main, started when the count was 1, hides it.
        AppWrapper.setAppUsageCounter(main.getResources().getInteger(R.integer.rate_button_usage));
        MainActivity frequent = TestSupport.startMain();
        Menu menu = new RoboMenu(frequent);
        frequent.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.rate_app).isVisible());
        menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.rate_app).isVisible());

        shadowOf(main).clickMenuItem(R.id.share_app);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Stop Tinnitus", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hey, check out the Stop Tinnitus app\nAvailable at the GOOGLE Apps Store\n"
                + "https://play.google.com/store/apps/details?id=com.lannonex.stoptinnitus\n", share.getStringExtra(Intent.EXTRA_TEXT));

        // Rating starts its activity through the application context, so the intent is read from
        // the application's shadow and not the activity's.
        shadowOf(main).clickMenuItem(R.id.rate_app);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.lannonex.stoptinnitus", store.getDataString());

        shadowOf(main).clickMenuItem(R.id.close);
        assertTrue(main.isFinishing());

        // the kept config is gone, as when the system restarts the app at this screen
        AppWrapper.setConfigJson(null);
        menu = new RoboMenu(frequent);
        // With no kept config, a new MainActivity hides the rate item even though the usage
        // counter is still at or above the threshold.
        Robolectric.buildActivity(MainActivity.class).setup().get().onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.rate_app).isVisible());
    }

    @Test
    public void interstitialLoadedAtStartShowsWhenTheInAppBrowserReturns() throws Exception {
        // Launch recorded "admob" as the source of the last interstitial under this preference
        // key.
        assertEquals("admob", PreferenceManager.getDefaultSharedPreferences(main).getString("ads_last_interstitial_source", ""));
        // The "ad/#" prefix opens WebBrowser on the URL after the #; after it returns RESULT_OK,
        // the first back press leaves main open and only the second finishes it.
        bridge().navigateTo("ad/#http://stoptinnitus-stub.test:18731/stoptinnitus/clinics");
        Intent browser = shadowOf(main).getNextStartedActivity();

        shadowOf(main).receiveResult(browser, Activity.RESULT_OK, new Intent());

        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
