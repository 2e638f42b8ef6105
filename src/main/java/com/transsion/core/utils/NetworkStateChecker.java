/*
 * Hands the SDK's shared context to Logger2 for each check, so AppContextProvider.init must have
 * run before any call.
 */
package com.transsion.core.utils;

import android.content.Context;

import app.util.Logger2;

import com.transsion.base.AppContextProvider;

/**
 * The connection state of the SDK's context.
 */
public final class NetworkStateChecker {

    public static boolean isNetworkAvailable() {
        return Logger2.isNetworkAvailable(AppContextProvider.getContext());
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getNetworkState() {
        Context context = AppContextProvider.getContext();
        // Wi-Fi is checked first, so when both checks would pass the result is "wifi".
        if (Logger2.isWifiConnected(context)) {
            return "wifi";
        }
        return Logger2.isMobileConnected(context) ? "mobile" : "none";
    }
}
