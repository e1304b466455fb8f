/*
 * Reads and writes string values in the default shared preferences through the application
 * context.
 */
package com.lannonex.stoptinnitus.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PrefHelper {
    public static String getPref(String settingName, String defaultValue) {
        String retVal = defaultValue;
        // An empty or null name returns the default without reading preferences.
        if (StringUtil.isNotEmpty(settingName)) {
            Context ctx = AppWrapper.getAppContext();
            retVal = PreferenceManager.getDefaultSharedPreferences(ctx).getString(settingName, defaultValue);
        }
        return retVal;
    }

    public static void setPref(String settingName, String value) {
        // Nothing is written when the name or value is empty, so this cannot clear a stored value.
        if (StringUtil.isNotEmpty(settingName) && StringUtil.isNotEmpty(value)) {
            Context ctx = AppWrapper.getAppContext();
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(settingName, value).commit();
        }
    }
}
