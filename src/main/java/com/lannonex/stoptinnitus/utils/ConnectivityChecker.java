/*
 * Reports whether the device has a network connection. It checks the active network first, then
 * the Wi-Fi and mobile networks, and returns true when any one of them is connected or connecting.
 */
package com.lannonex.stoptinnitus.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityChecker {

    public static boolean isNetworkAvailable(Context ctx) {

        boolean connectionAvailable = false;
        boolean is3g = false;
        boolean isWifi = false;

        try {
            if (ctx != null) {

                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeInfo = cm.getActiveNetworkInfo();

                if (activeInfo == null) {
                    // With no active network the check ends here, before Wi-Fi and mobile are
                    // queried.
                    return false;
                } else {
                    connectionAvailable = activeInfo.isConnectedOrConnecting();
                }

                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (wifiInfo != null) {
                    isWifi = wifiInfo.isConnectedOrConnecting();
                }

                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                if (mobileInfo != null) {
                    is3g = mobileInfo.isConnectedOrConnecting();
                }
            }
        } catch (NullPointerException exception) {
            // With a null ctx the checks are skipped, and a NullPointerException inside is caught.
            // Either way, flags not yet set stay false.
            System.out.println(exception.getMessage());
        }
        return (connectionAvailable || isWifi || is3g);
    }
}
