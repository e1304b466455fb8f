/*
 * Builds an app configuration from a JSON string. The constructor sets every string field to empty
 * and creates both lists before parsing, so getters return empty strings rather than null even
 * when the input is empty or parsing fails. parse reads the error code first, and only when that
 * code is 0 does it read the required app fields, then the optional style, script, default module,
 * feeds and ads. Any failure in parse's outer try sets errorCode to -1, so callers should check
 * getErrorCode before trusting other values.
 */
package com.lannonex.stoptinnitus.share;

import com.lannonex.stoptinnitus.model.AdInfo;
import com.lannonex.stoptinnitus.model.Feed;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * <pre>
 * This class represents a configuration of the Android app.
 * </pre>
 */
public final class AppConfig {

    //region Members

    private String app;
    /**
     * Parsed from "cv" but exposed by no getter.
     */
    private int versionCode;
    private int minPlatformVersion;
    private String dataHost;
    private String marketUrl;
    private String adnHost;
    private String style;
    private String javascript;
    private String defaultMod;
    private int errorCode;
    private String errorMessage;
    private final ArrayList<Feed> feeds;
    private final ArrayList<AdInfo> ads;

    //endregion


    //region Constructors

    public AppConfig (String jsonData) {
        super();

        this.app = "";
        this.dataHost = "";
        this.marketUrl = "";
        this.adnHost = "";
        this.style = "";
        this.javascript = "";
        this.defaultMod = "";
        this.errorMessage = "";

        // Both lists are final; parse appends to them, and the getters hand out these same
        // instances.
        this.feeds = new ArrayList<Feed>();
        this.ads = new ArrayList<AdInfo>();

        if (null != jsonData && jsonData.length() > 0) {
            try {
                this.parse(jsonData);
            } catch (Exception ex) { ex.printStackTrace(); }
        }
    }

    //endregion


    //region Data Access

    public final String getApp()                { return this.app;                }
    public final int getMinPlatformVersion()    { return this.minPlatformVersion;         }
    public final String getDataHost()           { return this.dataHost;           }
    public final String getMarketUrl()          { return this.marketUrl;          }
    public final String getAdnHost()            { return this.adnHost;            }
    public final String getStyle()              { return this.style;              }
    public final String getJavascript()         { return this.javascript;         }
    public final String getDefaultMod()         { return this.defaultMod;         }
    public final int getErrorCode()             { return this.errorCode;          }
    public final String getErrorMessage()       { return this.errorMessage;       }

    public final ArrayList<Feed> getFeeds()     { return this.feeds;      }
    public final ArrayList<AdInfo> getAds()     { return this.ads;        }

    //endregion


    //region Methods

    /**
     * Parses this object as JSON data.
     * @param jsonData String data in valid JSON format.
     */
    private void parse(String jsonData) throws Exception {
        if (com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(jsonData)) {
            JSONObject json = new JSONObject(jsonData);

            try {
                // Non-digits are stripped before parsing, so "v2" gives 2 and "-1" gives 1; a
                // value with no digits leaves an empty string, parseInt throws, and errorCode
                // becomes -1, as it does when "err" is missing.
                this.errorCode = Integer.parseInt(json.getString("err").replaceAll("[\\D]", ""));
                // The message is optional and is read even when the error code is non-zero.
                try { this.errorMessage = json.getString("errmsg"); } catch (Exception ignore) { }

                if (0 == this.errorCode) {
                    // The six fields from here through adnhost are required: a missing one jumps
                    // to the catch with errorCode -1, and fields assigned before it keep their
                    // values.
                    this.app = json.getString("app");
                    this.versionCode = Integer.parseInt(json.getString("cv").replaceAll("[\\D]", ""));
                    this.minPlatformVersion = Integer.parseInt(json.getString("mpv").replaceAll("[\\D]", ""));
                    this.dataHost = json.getString("datahost");
                    this.marketUrl = json.getString("marketurl");
                    this.adnHost = json.getString("adnhost");
                    try { this.style = json.getString("style"); } catch (Exception ignore) { }
                    try { this.javascript = json.getString("javascript"); } catch (Exception ignore) { }
                    try { this.defaultMod = json.getString("defmod"); } catch (Exception ignore) { }

                    org.json.JSONArray feeds = null;
                    // A missing "feeds" array is ignored and leaves the list empty.
                    try { feeds = json.getJSONArray("feeds"); } catch (Exception ignore) { }
                    if (null != feeds && feeds.length() > 0) {
                        int feedCount = feeds.length();
                        for (int idx = 0; idx < feedCount; idx++) {
                            // A non-object element throws and ends parsing with errorCode -1,
                            // keeping any feeds already added; each field inside is optional and
                            // stays null when absent.
                            JSONObject feedData = feeds.getJSONObject(idx);
                            Feed f = new Feed();

                            try { f.setDescription(feedData.getString("desc")); } catch (Exception ignore) { }
                            try { f.setId(feedData.getString("id")); } catch (Exception ignore) { }
                            try { f.setUrl(feedData.getString("url")); } catch (Exception ignore) { }
                            // True only when the value reads exactly "1", so "true" gives false.
                            try { f.setSearch("1".equals(feedData.getString("search"))); } catch (Exception ignore) { }

                            this.feeds.add(f);
                        }
                    }

                    org.json.JSONArray ads = null;
                    // Ads follow the same rules as feeds: the array is optional, a non-object
                    // element aborts parsing, and each field stays null when missing.
                    try { ads = json.getJSONArray("ads"); } catch (Exception ignore) { }
                    if (null != ads && ads.length() > 0) {
                        int adCount = ads.length();
                        for (int idx = 0; idx < adCount; idx++) {
                            JSONObject adData = ads.getJSONObject(idx);
                            AdInfo adInfo = new AdInfo();

                            try { adInfo.setNetwork(adData.getString("network")); } catch (Exception ignore) { }
                            try { adInfo.setType(adData.getString("type")); } catch (Exception ignore) { }
                            try { adInfo.setId(adData.getString("id")); } catch (Exception ignore) { }

                            this.ads.add(adInfo);
                        }
                    }
                }
            } catch (Exception ex) { ex.printStackTrace(); this.errorCode = -1; }
        }
    }

    //endregion
}
