/*
 * Answers connectivity questions from the platform ConnectivityManager and TelephonyManager. It
 * reports whether mobile or Wi-Fi is connected, gives a label for the active network type, and
 * tests whether a Throwable is one of four socket-level exception types. getNetworkTypeName first
 * maps the network to an internal code and then maps that code to the returned label.
 */
package com.fentedex.news.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.fentedex.news.App;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

public final class NetworkUtils {

    /**
     * Mobile is checked before Wi-Fi. Any exception, including a missing Wi-Fi NetworkInfo, is
     * swallowed, and a mobile state read before it still counts. Example: no Wi-Fi info but mobile
     * CONNECTED returns true.
     */
    public static boolean isNetworkConnected(final Context context) {
        NetworkInfo.State state1 = null;
        NetworkInfo.State state2 = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            state1 = mobileInfo != null ? mobileInfo.getState() : null;
            state2 = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        } catch (Exception e) {
        }

        if (state1 == NetworkInfo.State.CONNECTED) {
            return true;
        }

        return state2 == NetworkInfo.State.CONNECTED;
    }

    /**
     * Needs App.instance and returns "" without it.
     */
    public static String getNetworkTypeName() {
        Context context;
        if (App.instance != null) {
            context = App.instance;
        } else {
            return "";
        }

        int netWordType = NETWORK_TYPE_NONE;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Without an active, available network, the code stays NETWORK_TYPE_NONE and the
            // result is "UNKOWN".
            if (networkInfo != null && networkInfo.isAvailable()) {
                NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo != null) {
                    NetworkInfo.State state = wifiInfo.getState();
                    if (state != null) {
                        // CONNECTING also counts as Wi-Fi, and Wi-Fi takes precedence over any
                        // cellular type, because the telephony switch runs only while the code is
                        // still NETWORK_TYPE_NONE.
                        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                            netWordType = NETWORK_WIFI;
                        }
                    }
                }

                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (netWordType == NETWORK_TYPE_NONE) {
                    switch (tm.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netWordType = NETWORK_2G;
                            break;

                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            netWordType = NETWORK_3G;
                            break;

                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netWordType = NETWORK_4G;
                            break;
                        // Unlisted types, including TelephonyManager.NETWORK_TYPE_UNKNOWN, fall
                        // through to here and are labelled "MOBILE".
                        default:
                            netWordType = NETWORK_3RD;
                            break;
                    }
                }
            }
        }
        if (netWordType == NETWORK_WIFI) {
            return "WIFI";
        } else if (netWordType == NETWORK_2G) {
            return "2G";
        } else if (netWordType == NETWORK_3G) {
            return "3G";
        } else if (netWordType == NETWORK_4G) {
            return "4G";
        } else if (netWordType == NETWORK_3RD) {
            return "MOBILE";
        } else if (netWordType == NETWORK_TYPE_NONE) {
            return "UNKOWN";
        } else {
            return "UNKOWN";
        }
    }

    public static boolean isNetworkException(Throwable throwable) {
        // Checks only the throwable's own class, not its cause, so a network error wrapped in
        // another exception returns false.
        return throwable instanceof SocketException
                || throwable instanceof SSLHandshakeException
                || throwable instanceof UnknownHostException
                || throwable instanceof ConnectException;
    }

    /**
     * Internal codes, used only inside getNetworkTypeName to pick the returned label.
     */
    private static final int NETWORK_TYPE_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_2G = 2;
    private static final int NETWORK_3G = 3;
    private static final int NETWORK_4G = 4;
    private static final int NETWORK_3RD = 5;
}
