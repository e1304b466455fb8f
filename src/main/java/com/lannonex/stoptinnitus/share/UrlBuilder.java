/*
 * Builds the two request URLs the app sends to its server. fetchConfig hashes app resources with
 * the current day and fetches the config text, and buildLoaderQuery assembles a loader query
 * string from page, host and style values. Missing values fall back to AppInfo data, and each
 * caller value is URL-encoded as UTF-8.
 */
package com.lannonex.stoptinnitus.share;

import android.content.Context;

import com.lannonex.stoptinnitus.R;
import com.lannonex.stoptinnitus.utils.AppWrapper;
import com.lannonex.stoptinnitus.utils.HashUtil;
import com.lannonex.stoptinnitus.utils.HttpFetcher;
import com.lannonex.stoptinnitus.utils.StringUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class UrlBuilder {

    /**
     * These are passed as the upper argument of applyCase, so lowerCase (false) yields lowercase
     * letters and upperCase (true) yields uppercase; nothing shown changes them.
     */
    private static boolean lowerCase = false; private static boolean upperCase = true;

    /**
     * Fetches the app config from the query endpoint for this app id. The hs value is a SHA-512
     * hex digest of the app hash resources plus the current day, so it changes once per calendar
     * day on the device clock. Returns null when the fetch fails.
     */
    public static String fetchConfig(final Context ctx) throws Exception {
        String sURL = "";
        try {
            sURL = AppInfo.getBaseUrl() + ctx.getString(R.string.app_id) + "/qry?hs=";
            Boolean pd = true;
            String symbolHash = AppWrapper.getAppContext().getString(R.string.app_hash) + AppWrapper.getAppContext().getString(R.string.app_hash_code);
            // Month and day are not zero-padded, so on 5 March 2024 the day part is 202435; the
            // hash input is both resources, a pipe, then that value.
            sURL += pd ? HashUtil.sha512Hex(symbolHash + "|" + new SimpleDateFormat("yyyyMd").format(new Date()) ) : symbolHash;
            // The version code is 0 when the package lookup fails.
            sURL += "&v=" + AppWrapper.getVersionCode();
            sURL += "&vt__" + AppInfo.getPaidValue();
            return HttpFetcher.fetchText(sURL);
        } catch (Exception e) {
            throw e;
        }
    }

    public static String buildLoaderQuery(String htmlTitle, String hostUrl, String adnHost, int width, int height, String requiredUrl, String cssStyle, String customHtml) {

        // The query opens with a fixed leading parameter built from single letters through
        // applyCase, before any caller value is added.
        String retURL = applyCase("j", lowerCase) + applyCase("s", lowerCase) + applyCase("k", lowerCase) + "=";
        retURL += applyCase("s", lowerCase) + applyCase("l", lowerCase) + "_02*";
        retURL += applyCase("s", upperCase) + applyCase("m", upperCase) + "*04_";
        retURL += applyCase("j", upperCase) + applyCase("l", upperCase) + "1306";

        htmlTitle = StringUtil.isNotEmpty(htmlTitle) ? htmlTitle : AppInfo.getName();
        hostUrl = StringUtil.isNotEmpty(hostUrl) ? hostUrl : AppInfo.getBaseUrl();
        String moduleName = "";
        String pageUrl = "";
        // A relative requiredUrl such as tips.html becomes host + app id + /tips.html and also
        // names the module. An absolute http or https URL is used as the page unchanged and leaves
        // the module empty.
        if (StringUtil.isNotEmpty(requiredUrl)) {
            if (!requiredUrl.startsWith("http:") && !requiredUrl.startsWith("https:")) {
                pageUrl = hostUrl + AppInfo.getId()+ "/" + requiredUrl;
                moduleName = requiredUrl;
            } else {
                pageUrl = requiredUrl;
            }
        }

        try {
            adnHost = getCorrectedValue(adnHost);
            cssStyle = getCorrectedValue(cssStyle);
            // Only the title has + turned into %20; the other values keep URLEncoder's + for
            // spaces.
            retURL += "&h1=" + URLEncoder.encode(htmlTitle, "UTF-8").replace("+", "%20");
            retURL += "&host=" + URLEncoder.encode(hostUrl, "UTF-8");
            retURL += "&adn=" + URLEncoder.encode(adnHost, "UTF-8");
            retURL += "&mod=" + URLEncoder.encode(moduleName, "UTF-8");
            retURL += "&css=" + URLEncoder.encode(cssStyle, "UTF-8");

            // adn, mod and css are sent empty when absent, but url and chtml are added only when
            // non-empty.
            if(StringUtil.isNotEmpty(pageUrl)) {
                retURL += "&url="+URLEncoder.encode(pageUrl, "UTF-8");
            }

            if (StringUtil.isNotEmpty(customHtml)) {
                retURL += "&chtml=" + URLEncoder.encode(customHtml, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These parameters are appended even if encoding above threw part-way, and width and
        // height are added only when positive.
        retURL += "&app=" + AppInfo.getId();
        retURL += "&mkt=" + AppInfo.getMarket();
        retURL += "&vt=" + AppInfo.getPaidValue();
        if (width > 0) retURL += "&w=" + width;
        if (height > 0) retURL += "&h=" + height;
        return retURL;
    }

    private static String applyCase(String letter, boolean upper) {
        return upper ? letter.toUpperCase() : letter.toLowerCase();
    }

    private static String getCorrectedValue(final String value) {
        return StringUtil.isNotEmpty(value) ? value : "";
    }
}
