/*
 * Opens a URL from the application context, preferring one dedicated non-browser app. It removes
 * the activities that also view a generic http URL from those that can view this URL. If exactly
 * one viewer is left, it is launched directly; otherwise the URL can be handed to the system. The
 * browser list is computed once and cached in AppWrapper.
 */
package com.lannonex.stoptinnitus.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class IntentLauncher {

    public static boolean launchUrl(String url) {
        return IntentLauncher.launchUrl(url, false);
    }

    public static boolean launchUrl(String url, boolean isForDefaultAppStore) {
        boolean launched = false;

        Context callerContext = AppWrapper.getAppContext();
        // Nothing happens and false is returned when the application context is not set yet or the
        // URL is empty.
        if (callerContext != null && StringUtil.isNotEmpty(url)) {

            Intent viewerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            PackageManager packageManager = callerContext.getPackageManager();
            List<ResolveInfo> intentResolvers = packageManager.queryIntentActivities(viewerIntent, 0);
            String browserActivities = collectActivityNames(packageManager);

            // Skip activities that handle any web url (browsers)
            List<ResolveInfo> preferredViewers = new ArrayList<ResolveInfo>();
            for (ResolveInfo resolveInfo : intentResolvers) {
                String currentActivityName = resolveInfo.activityInfo.name;
                // Matching is by substring of the dash-joined browser list, so a viewer is dropped
                // if its name appears anywhere in that string.
                if (!browserActivities.contains(currentActivityName)) {
                    preferredViewers.add(resolveInfo);
                }
            }

            if (preferredViewers.size() == 1) {
                ActivityInfo viewerActivity = preferredViewers.get(0).activityInfo;
                ComponentName cn = new ComponentName(viewerActivity.applicationInfo.packageName, viewerActivity.name);
                viewerIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK is needed because the start comes from the application context, not an
                // activity.
                viewerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                viewerIntent.setComponent(cn);
                callerContext.startActivity(viewerIntent);
                launched = true;
            } else {
                //Let the system pick a handler for the url
                if (isForDefaultAppStore) {
                    // launched stays false even when this starts an activity, so true means only
                    // that the single viewer was launched.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    callerContext.startActivity(browserIntent);
                }
            }
        }

        return launched;
    }

    // Names of activities resolving a generic http url, cached after the first lookup
    private static String collectActivityNames(PackageManager packageManager) {
        // Starting with a dash keeps the result non-empty even with no browsers installed, so that
        // case is cached too; with browsers A and B the result is --A-B.
        String activityNames = "-";

        String preSavedActivities = AppWrapper.getResolvedActivities();
        if (StringUtil.isNotEmpty(preSavedActivities)) {
            activityNames = preSavedActivities;
        } else {
            List<ResolveInfo> intentActivities = packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://abc.zxy")), 0);
            for (ResolveInfo activity : intentActivities) {
                activityNames += "-" + activity.activityInfo.name;
            }
            AppWrapper.setResolvedActivities(activityNames);
        }

        return activityNames;
    }
}
