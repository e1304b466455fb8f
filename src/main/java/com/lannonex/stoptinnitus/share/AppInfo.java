/*
 * Reads the app's identity and pricing settings from the resources of the context AppWrapper
 * supplies, and returns them through static getters.
 */
package com.lannonex.stoptinnitus.share;

import com.lannonex.stoptinnitus.R;
import com.lannonex.stoptinnitus.utils.AppWrapper;

public final class AppInfo {

    public static String getBaseUrl() {
        return "http://" + AppWrapper.getAppContext().getString(R.string.app_domain) + "." + AppWrapper.getAppContext().getString(R.string.app_domain_tld) + "/";
    }

    public static String getName() {
        return AppWrapper.getAppContext().getString(R.string.app_name);
    }

    public static String getMarket() {
        return AppWrapper.getAppContext().getString(R.string.app_market);
    }

    public static String getId() {
        return AppWrapper.getAppContext().getString(R.string.app_id);
    }

    public static boolean isPaid() {
        return AppWrapper.getAppContext().getResources().getBoolean(R.bool.app_paid);
    }

    public static String getPaidValue() {
        // Turns the paid flag into "1" or "0".
        return (AppInfo.isPaid()) ? "1" : "0";
    }
}
