/*
 * Exposes methods to a WebView's JavaScript through @JavascriptInterface and forwards each call to
 * the MainActivity it holds. Calls that touch the UI are posted with runOnUiThread, since
 * JavaScript interface calls arrive off the UI thread. saveJson caches page data through
 * PageStore. navigateTo routes a URI by its hash marker: it opens a page in the app or outside it,
 * or shows bookmark options.
 */
package com.lannonex.stoptinnitus.share;

import com.lannonex.stoptinnitus.MainActivity;
import com.lannonex.stoptinnitus.R;
import com.lannonex.stoptinnitus.db.PageStore;
import com.lannonex.stoptinnitus.utils.AppWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class JsBridge {

    //region Member

    final MainActivity activity;

    //endregion


    //region Constructor

    public JsBridge (MainActivity activity) { this.activity = activity; }

    //endregion


    //region Javascript Methods

    @android.webkit.JavascriptInterface
    public final void saveJson(String pageJsonData) { this.saveJson(pageJsonData, null); }

    @android.webkit.JavascriptInterface
    public final void saveJson(String pageJsonData, String pageMod) {
        // Falls back to the last viewed module; nothing is saved if the data or the resulting
        // module is empty.
        pageMod = (com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(pageMod)) ? pageMod : AppWrapper.getLastViewedModule();
        if (com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(pageJsonData) && com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(pageMod)) {

            try {
                new PageStore(this.activity).savePage(pageJsonData, pageMod);
            } catch (Exception ex) { ex.printStackTrace(); }
        }
    }

    @android.webkit.JavascriptInterface
    public final void startAjaxRequest(String params) {
        // The params argument is ignored; the call only shows the progress indicator.
        this.activity.runOnUiThread(new Runnable() { public final void run() { activity.setProgressVisible(true); } });
    }

    @android.webkit.JavascriptInterface
    public final void endAjaxRequest(String error) {
        // The error argument is ignored; the call only hides the progress indicator.
        this.activity.runOnUiThread(new Runnable() { public final void run() { activity.setProgressVisible(false); } });
    }

    @android.webkit.JavascriptInterface
    public final void msgBox(final String msg) {
        this.activity.runOnUiThread(new Runnable() { public final void run() {
            android.app.AlertDialog.Builder dlgBuilder = new android.app.AlertDialog.Builder(activity);
            dlgBuilder.setTitle(activity.getResources().getString(R.string.app_name));
            dlgBuilder.setMessage(msg);
            dlgBuilder.setPositiveButton("Ok", null);
            dlgBuilder.show();
        } });
    }

    @android.webkit.JavascriptInterface
    public final void navigateTo(String uri) {
        if (null != uri && uri.length() > 0) {
            // Markers are tested in this order and the first match wins, e.g. "x/jump/#news" opens
            // "news" inside the app.
            if (uri.indexOf("jump/#") >= 0) this.openPage(cutAfter(uri, "jump/#"), true);
            else if (uri.indexOf("bm/#") >= 0) {
                uri = cutAfter(uri, "bm/#");
                // A further "/#" left in the bookmark part is cut once more before URL-decoding.
                if (uri.indexOf("/#") >= 0) uri = cutAfter(uri, "/#");
                try { uri = URLDecoder.decode(uri, "UTF-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
                // Wraps text that does not start with "{" in braces, so "a:1" becomes "{a:1}".
                final String postData = (!uri.startsWith("{")) ? "{" + uri + "}" : uri;
                this.activity.runOnUiThread(new Runnable() { public final void run() { activity.showBookmarkOptions(postData); } });
            } else if (uri.indexOf("ad/#") >= 0) this.openPage(cutAfter(uri, "ad/#"), true);
            else if (uri.indexOf("ext/#") >= 0) this.openPage(cutAfter(uri, "ext/#"), false);
            else if (uri.indexOf("ajax/#") >= 0) android.util.Log.i("XX_JSINTERFACE", "AJAX=" + uri);
            else android.util.Log.i("XX_JSINTERFACE", "UNKNOWN-HASH=" + uri);
        }
    }

    //endregion


    //region Private Methods

    private static String cutAfter(String data, String seek) {
        // Returns the text after the first occurrence of seek, e.g. cutAfter("a/ad/#x", "ad/#")
        // gives "x"; callers first check that seek occurs.
        return ((null != seek && seek.length() > 0) ? data.substring(data.indexOf(seek) + seek.length()) : data);
    }

    private void openPage (final String pageMod, final boolean inApp) {
        this.activity.runOnUiThread(new Runnable() { public final void run() { activity.openUrl(pageMod, inApp); } });
    }

    //endregion
}
