package com.lannonex.stoptinnitus.share;

import android.content.Context;
import android.content.Intent;

import com.lannonex.stoptinnitus.utils.AppWrapper;
import com.lannonex.stoptinnitus.utils.IntentLauncher;
import com.lannonex.stoptinnitus.utils.StringUtil;

public final class ShareHelper {

    private static String shareFrom = "";

    /**
     * The store caption is built once per process and cached in shareFrom. A config set later
     * does not change it.
     */
    private static String generateAppLinkCaptionForSharing(boolean createAppstoreLink) {
        if(shareFrom.length() <= 0) {
            String resultUrl = AppWrapper.getConfigJson();
            if (resultUrl != null && resultUrl.length() > 0) {
                AppConfig appConfig = new AppConfig(resultUrl);
                resultUrl = appConfig.getMarketUrl();
            }

            shareFrom = AppInfo.getName() + " app\nAvailable at the " + AppInfo.getMarket().toUpperCase() + " Apps Store\n" + resultUrl + "\n";
        }

        return (createAppstoreLink ? "Shared via:\n" : "") + shareFrom;
    }

    public static void share(final Context callerContext, String shareUrl, String screenTitle) {
        if(StringUtil.isNotEmpty(screenTitle) && screenTitle.length() > 0) {
            String separator = " - ";
            int maxLength = 35 ; int cutLength = 30;
            // A title longer than 35 characters is cut to 30 and given "...". A 40-character title
            // therefore becomes 33 characters, before the " - " separator is added.
            if(screenTitle.length() > maxLength) {
                screenTitle = screenTitle.substring(0, cutLength) + "...";
            }
            screenTitle = separator + screenTitle;
        }
        String shareTitle = AppInfo.getName() + (screenTitle != null ? screenTitle : "");
        String shareText = StringUtil.isNotEmpty(shareUrl) ? "Hey, check out\n\n" + shareUrl + "\n\n" + generateAppLinkCaptionForSharing(true) : "Hey, check out the " + generateAppLinkCaptionForSharing(false);
        final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        callerContext.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    /**
     * With no URL given, falls back to the market URL of the kept config. It launches with
     * the app-store flag, so the system picks a handler when no single non-browser viewer exists.
     */
    public static void openAppStore(String resultUrl) {
        if (!StringUtil.isNotEmpty(resultUrl)) {
            AppConfig appConfig = new AppConfig(AppWrapper.getConfigJson());
            resultUrl = appConfig.getMarketUrl();
        }
        if (StringUtil.isNotEmpty(resultUrl)) {
            IntentLauncher.launchUrl(resultUrl, true);
        }
    }
}
