/*
 * Application subclass that keeps the application context in a static field and offers static
 * helpers over it: the package version code, a database version and a usage counter in default
 * shared preferences, and the last viewed module via PrefHelper. It also holds two strings in
 * memory only. Every helper that reads the static context needs onCreate to have run first.
 */
package com.lannonex.stoptinnitus.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.lannonex.stoptinnitus.R;

public class AppWrapper extends Application {

    /**
     * This is null until onCreate runs, and the preference and version helpers dereference it.
     */
    private static Context appContext;

    private static String configJson;

    private static String resolvedActivities;

    public void onCreate() {
        super.onCreate();
        // Storing the application context rather than an activity lets the static helpers use it
        // for the whole process lifetime.
        AppWrapper.appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return AppWrapper.appContext;
    }

    public static int getVersionCode() {
        // This stays 0 when the package lookup throws NameNotFoundException.
        int versionCode = 0;
        Context ctx = AppWrapper.getAppContext();
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static int getDatabaseVersion() {
        // The version defaults to 1 when the key resource is empty or no value is stored.
        int databaseVersion = 1;
        Context ctx = AppWrapper.getAppContext();
        String targetDatabaseOption = ctx.getResources().getString(R.string.pref_database_version);
        if (StringUtil.isNotEmpty(targetDatabaseOption)) {
            databaseVersion = PreferenceManager.getDefaultSharedPreferences(ctx).getInt(targetDatabaseOption, 1);
        }
        return databaseVersion;
    }

    public static void resetDatabaseVersion() {
        Context ctx = AppWrapper.getAppContext();
        String targetDatabaseOption = ctx.getResources().getString(R.string.pref_database_version);
        if (StringUtil.isNotEmpty(targetDatabaseOption)) {
            // commit writes synchronously, so the reset is on disk when the method returns.
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(targetDatabaseOption, 1).commit();
        }
    }

    public static long getAppUsageCounter() {
        long usageCount = 0;
        Context ctx = AppWrapper.getAppContext();
        String usageCounterPref = ctx.getResources().getString(R.string.pref_app_usage_counter);
        if (StringUtil.isNotEmpty(usageCounterPref)) {
            // The count is 0 when the key resource is empty or no count has been stored yet.
            usageCount = PreferenceManager.getDefaultSharedPreferences(ctx).getLong(usageCounterPref, 0);
        }
        return usageCount;
    }

    public static void setAppUsageCounter(long count) {
        Context ctx = AppWrapper.getAppContext();
        String usageCounterPref = ctx.getResources().getString(R.string.pref_app_usage_counter);
        if (StringUtil.isNotEmpty(usageCounterPref)) {
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong(usageCounterPref, count).commit();
        }
    }

    public static String getLastViewedModule() {
        Context ctx = AppWrapper.getAppContext();
        // Falls back to an empty string when nothing is stored.
        return PrefHelper.getPref(ctx.getResources().getString(R.string.pref_last_viewed_module), "");
    }

    public static void setLastViewedModule(String moduleName) {
        Context ctx = AppWrapper.getAppContext();
        // PrefHelper skips empty values, so passing an empty or null name leaves the previously
        // stored module in place.
        PrefHelper.setPref(ctx.getResources().getString(R.string.pref_last_viewed_module), moduleName);
    }

    /**
     * The config JSON and resolved activities live only in memory and are lost when the process
     * dies. They must be set again each run.
     */
    public static String getConfigJson() {
        return configJson;
    }

    public static void setConfigJson(String configJson) {
        AppWrapper.configJson = configJson;
    }

    public static String getResolvedActivities() {
        return resolvedActivities;
    }

    public static void setResolvedActivities(String resolvedActivities) {
        AppWrapper.resolvedActivities = resolvedActivities;
    }
}
