/*
 * Hosts the app's main screen: a WebView that loads a bundled loader page from the assets, with a
 * query built from the parsed app configuration, the chosen module id and a cached copy of the
 * last viewed page. The menu, bookmarks and internal browser screens are started for a result with
 * request codes 1, 2 and 3, and onActivityResult turns their answers into module loads, URL opens
 * or an interstitial. Page scripts get a JsBridge object under the name Android. Ads are paced by
 * counters: navigationCount for a one-time interstitial, interstitialCounter for ad loads on
 * internal link opens, and launchCount for the rate entry.
 */
package com.lannonex.stoptinnitus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lannonex.stoptinnitus.ads.AdManager;
import com.lannonex.stoptinnitus.model.Bookmark;
import com.lannonex.stoptinnitus.model.Feed;
import com.lannonex.stoptinnitus.model.Page;
import com.lannonex.stoptinnitus.share.AppConfig;
import com.lannonex.stoptinnitus.share.AppInfo;
import com.lannonex.stoptinnitus.share.JsBridge;
import com.lannonex.stoptinnitus.share.ShareHelper;
import com.lannonex.stoptinnitus.share.UrlBuilder;
import com.lannonex.stoptinnitus.db.BookmarkStore;
import com.lannonex.stoptinnitus.db.PageStore;
import com.lannonex.stoptinnitus.utils.AppWrapper;
import com.lannonex.stoptinnitus.utils.StringUtil;

public class MainActivity extends Activity {

    /**
     * Last raw configuration JSON read by getAppConfig.
     */
    private String configJson = "";
    private WebView webView = null;
    private ImageButton backButton = null;
    private Button menuButton = null;
    private ImageButton bookmarksButton = null;
    private RelativeLayout progressBar = null;
    /**
     * Filled only by getAppConfig; stays null until a parse succeeds.
     */
    private AppConfig appConfig = null;
    /**
     * Created by showAd only for unpaid installs, so every ad path that checks it for null does
     * nothing otherwise.
     */
    private AdManager adManager = null;
    /**
     * Set whenever an interstitial is shown; it stops the count-based interstitials in loadModule
     * and exitApp from firing again.
     */
    private boolean interstitialShown = false;
    /**
     * Counts module loads that named a module id; reloads of the cached page do not count.
     */
    private int navigationCount = 0;
    /**
     * Counts internal-browser opens and sets when openUrl loads an ad.
     */
    private int interstitialCounter = 0;
    /**
     * This launch's number, one more than the stored usage counter.
     */
    private long launchCount = 0;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create main view
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_activity);

        // update launch counter
        launchCount = AppWrapper.getAppUsageCounter() + 1;
        // Stored at once, so the first launch is saved as 1 and the counter openUrl reads later
        // already includes this launch.
        AppWrapper.setAppUsageCounter(launchCount);

        // initialise controls
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);

        backButton = (ImageButton) findViewById(R.id.buttonBack);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing true means the on-screen button only steps back in history and never
                    // closes the activity.
                    goBackOrExit(true);
                }
            });
        }

        menuButton = (Button) findViewById(R.id.buttonMenu);
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMenu();
                }
            });
        }

        bookmarksButton = (ImageButton) findViewById(R.id.buttonBookmarks);
        if (bookmarksButton != null) {
            bookmarksButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 2 makes onActivityResult treat the result as a chosen bookmark.
                    launchActivity(BookmarksActivity.class, 2);
                }
            });
        }

        webView = (WebView) findViewById(R.id.webViewerMain);
        if (webView != null) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(false);
            // Scripts in the loaded page can reach this object as window.Android.
            webView.addJavascriptInterface(new JsBridge(this), "Android");
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // From Jelly Bean on, scripts in the bundled file page may also request content
                // from any origin.
                webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            }
        }

        // Runs after onCreate returns, so the cached-page load and showAd below happen first; it
        // opens the configured default module, or the menu when there is none. appConfig is set
        // only through getAppConfig, which loadModule(null) reaches only when a cached page
        // exists, so without one the menu opens here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (appConfig != null && StringUtil.isNotEmpty(appConfig.getDefaultMod())) {
                    loadModule(appConfig.getDefaultMod());
                } else {
                    openMenu();
                }
            }
        }, 100);

        // A null id reloads the cached page of the last viewed module, if there is one, without
        // counting a navigation.
        loadModule(null);

        webView.clearHistory();

        showAd();
    }

    @Override
    protected void onPause() {
        // Sets the exit animation as this screen leaves.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_left);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handle memory cleanup
        webView.stopLoading();
        // The page is stopped, blanked and cut off from both clients before the view is removed
        // from the layout and destroyed; the field is then cleared so goBackOrExit sees null.
        webView.loadUrl("about:blank");
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).removeAllViews();
        webView.destroy();
        webView = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainactivity_menu, menu);
        MenuItem rateItem = menu.findItem(R.id.rate_app);
        // The rate entry appears only when launchCount exceeds the rate_button_usage resource and
        // the config has a market URL; with that value at 5, it first shows on the sixth launch.
        rateItem.setVisible(
                launchCount > AppWrapper.getAppContext().getResources().getInteger(R.integer.rate_button_usage)
                        && getAppConfig() != null && StringUtil.isNotEmpty(getAppConfig().getMarketUrl()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share_app:
                // A null bookmark makes shareBookmark pass an empty subject and body.
                shareBookmark((Bookmark) null);
                break;
            case R.id.rate_app:
                // Reachable only when the entry was visible, which needed a config with a market
                // URL when the menu was built.
                ShareHelper.openAppStore(getAppConfig().getMarketUrl());
                break;
            case R.id.close:
                exitApp();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A visible ad takes the first back press; only after that does back navigate or exit.
        if (adManager != null && adManager.isShowing()) {
            adManager.hideAd();
        } else {
            goBackOrExit(false);
        }
    }

    /**
     * Steps back in WebView history when possible; with no history, only the hardware back path,
     * where firstClick is false, exits.
     */
    private void goBackOrExit(boolean firstClick) {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else if (!firstClick) {
                exitApp();
            }
        }
    }

    private void exitApp() {
        // The exit interstitial needs more than two module navigations and no earlier
        // interstitial, for example after three menu picks.
        if (adManager != null && !interstitialShown && navigationCount > 2) {
            showInterstitial();
        }
        // The detached thread waits 250 ms and then asks for garbage collection; finish does not
        // wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(250);
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        finish();
    }

    private AppConfig getAppConfig() {
        // Re-reads and re-parses the stored JSON while no config is cached or the cached one has
        // an empty app value; a failed parse keeps the previous value, which may be null.
        if (appConfig == null || !StringUtil.isNotEmpty(appConfig.getApp())) {
            configJson = AppWrapper.getConfigJson();
            if (configJson != null && configJson.length() > 0) {
                try {
                    appConfig = new AppConfig(configJson);
                } catch (Exception e) {
                }
            }
        }
        return appConfig;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored for all three request codes.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    Bundle bundle = data.getExtras();
                    String selectedMenuItemValue = bundle.getString("SELECTED_MENU_ITEM_VALUE");
                    // Defaults to true, so a result without the flag is loaded as a module.
                    boolean selectedMenuItemIsModule = bundle.getBoolean("SELECTED_MENU_ITEM_IS_MODULE", true);
                    finishActivity(1);
                    if (StringUtil.isNotEmpty(selectedMenuItemValue)) {
                        if (selectedMenuItemIsModule) {
                            loadModule(selectedMenuItemValue);
                        } else {
                            // Non-module values open in the internal browser only when they start
                            // with http and contain a scheme separator.
                            if (selectedMenuItemValue.startsWith("http") && selectedMenuItemValue.contains("://")) {
                                openUrl(selectedMenuItemValue, true);
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    // The chosen bookmark's key is loaded as a module id.
                    String key = data.getStringExtra("BOOKMARK_SELECTED");
                    finishActivity(2);
                    if (key != null && key.length() > 0) {
                        loadModule(key);
                    }
                    break;
                }
                case 3: {
                    // Returning from the internal browser shows an interstitial whenever ads are
                    // active, whatever interstitialShown holds.
                    if (adManager != null) {
                        showInterstitial();
                    }
                    finishActivity(3);
                    System.gc();
                    break;
                }
            }
        }
    }

    final void openMenu() {
        launchActivity(MenuButtonActivity.class, 1);
    }

    private void launchActivity(Class<?> klass, int requestCode) {
        // Ignores a null class or a request code of 0 or less.
        if (klass != null && requestCode > 0) {
            Intent intent = new Intent(MainActivity.this, klass);
            startActivityForResult(intent, requestCode);
        }
    }

    private String findCachedPage(String moduleId) {
        // An empty id falls back to the last viewed module saved by loadModule.
        moduleId = (StringUtil.isNotEmpty(moduleId)) ? moduleId : AppWrapper.getLastViewedModule();

        try {
            PageStore pageStore = new PageStore(this);
            Page page;

            page = pageStore.findPage(moduleId);

            // Returns the stored content only when it is non-empty; a missing page or any store
            // error yields an empty string.
            if (page != null && StringUtil.isNotEmpty(page.getContent())) {
                return page.getContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void loadModule(String showModuleId) {
        int curWidth = 0;
        int curHeight = 0;

        try {
            // Before the first layout pass these are 0, as when called from onCreate.
            curWidth = webView.getWidth();
            curHeight = webView.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checked before the increment below, so it fires on the fifth load that names a module,
        // provided no interstitial came before.
        if (adManager != null && !interstitialShown && navigationCount == 4) {
            showInterstitial();
        }

        String page = "";
        if (StringUtil.isNotEmpty(showModuleId)) {
            // save last viewed module
            AppWrapper.setLastViewedModule(showModuleId);
            navigationCount++;
        } else {
            page = findCachedPage(null);
        }

        // Nothing loads when no id was given and no cached page exists.
        if (StringUtil.isNotEmpty(showModuleId) || StringUtil.isNotEmpty(page)) {
            if (getAppConfig() != null) {
                String feedTitle = null;
                try {
                    AppConfig appConfig = getAppConfig();
                    String matchedTitle = "";
                    if (showModuleId != null && showModuleId.length() > 0) {
                        for (Feed feed : appConfig.getFeeds()) {
                            if (feed.getId().equals(showModuleId)) {
                                matchedTitle = feed.getDescription();
                                break;
                            }
                        }
                    }
                    // Empty when no id was given or no feed matches; it stays null only if reading
                    // the feeds throws.
                    feedTitle = matchedTitle;
                } catch (Exception e) {
                    // no feed title..
                }

                String dataHost = null;
                try {
                    dataHost = getAppConfig().getDataHost();
                } catch (Exception e) {
                }

                String adnHost = null;
                try {
                    adnHost = getAppConfig().getAdnHost();
                } catch (Exception e) {
                }

                try {
                    getAppConfig().getJavascript();
                } catch (Exception e) {
                    // no custom JS
                }

                String customCss = null;
                try {
                    customCss = getAppConfig().getStyle();
                } catch (Exception e) {
                    // no custom CSS
                }

                // Each config value that failed to read is passed as null; width and height tell
                // the loader page the view size.
                String loaderQuery = UrlBuilder.buildLoaderQuery(
                        feedTitle, dataHost, adnHost, curWidth, curHeight, showModuleId, customCss, page
                );

                // build url and load asset
                String startUrl = "file:///android_asset/" + getResources().getString(R.string.module_loader_file) + "?" + loaderQuery;
                if (StringUtil.isNotEmpty(startUrl) && webView != null) {
                    webView.loadUrl(startUrl);
                }
            }
        }
    }

    /**
     * Shows or hides the progress overlay; hiding uses INVISIBLE, which keeps its layout space.
     */
    public final void setProgressVisible(boolean isVisible) {
        if (progressBar != null) {
            if (isVisible) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void openUrl(String url, boolean useInternalBrowser) {
        // Strings of two characters or fewer are ignored.
        if (url != null && url.length() > 2) {

            if (useInternalBrowser) {
                Intent intent = new Intent(MainActivity.this, WebBrowser.class);
                intent.putExtra("BROWSE2URL", url);
                // Request code 3 makes the browser's return show an interstitial in
                // onActivityResult.
                startActivityForResult(intent, 3);

                int showAt;
                // The ad interval depends on whether the stored usage count has reached
                // ad_interstitial_increase_at; both intervals come from integer resources.
                if (AppWrapper.getAppUsageCounter() < AppWrapper.getAppContext().getResources().getInteger(R.integer.ad_interstitial_increase_at)) {
                    showAt = AppWrapper.getAppContext().getResources().getInteger(R.integer.ad_interstitial_rate_pre_increase);
                } else {
                    showAt = AppWrapper.getAppContext().getResources().getInteger(R.integer.ad_interstitial_rate_post_increase);
                }

                // The counter starts at 0, so the first internal open loads an ad; with an
                // interval of 3, ads load on opens 1, 4, 7 and so on.
                if (interstitialCounter % showAt == 0) {
                    showAd();
                }
                interstitialCounter++;
            } else {
                try {
                    // External links go to whichever app handles ACTION_VIEW; a failure, such as
                    // no app able to handle it, is only printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void showBookmarkOptions(String url) {
        if (url != null && url.length() > 0) {
            final Bookmark bookmark = new Bookmark(url);
            // Interstitial bookmarks skip the dialog and are saved at once.
            if (bookmark.isInterstitial()) {
                showBookmarkStatus(bookmark);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getResources().getString(R.string.star_options_title));
                builder.setMessage(null);
                // The negative button shares the bookmark and the positive one saves it.
                builder.setNegativeButton(getResources().getString(R.string.star_option_share_title), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        shareBookmark(bookmark);
                    }
                });
                builder.setPositiveButton(getResources().getString(R.string.star_option_bookmark_title), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        showBookmarkStatus(bookmark);
                    }
                });
                builder.show();
            }
        }
    }

    private void showBookmarkStatus(Bookmark bookmark) {
        if (bookmark != null) {
            long saveResult = bookmark.save();
            String message = "";
            // Tells an existing entry apart from a new row id above zero; any other result shows
            // no toast.
            if (saveResult == BookmarkStore.BOOKMARK_ALREADY_EXISTS) {
                message = getResources().getString(R.string.bookmark_exists);
            } else if (saveResult > 0) {
                message = getResources().getString(R.string.bookmarked);
            }
            if (message.length() > 0) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void shareBookmark(Bookmark bookmark) {
        String subject = "";
        String body = "";
        // Interstitial or null bookmarks are shared with an empty subject and body.
        if (bookmark != null && !bookmark.isInterstitial()) {
            // share bookmark
            subject = bookmark.getTitle();
            body = subject + "\n" + bookmark.getUrl();
        }
        ShareHelper.share(this, body, subject);
    }

    private void showAd() {
        // Paid installs never create adManager, so no ad or interstitial appears in them.
        if (!AppInfo.isPaid()) {
            if (adManager == null) {
                adManager = new AdManager(this);
            }
            if (adManager != null) {
                adManager.loadAd();
            }
        }
    }

    private void showInterstitial() {
        if (adManager != null) {
            adManager.showInterstitial();
            // Marking it shown blocks any further count-based interstitial.
            interstitialShown = true;
        }
    }
}
