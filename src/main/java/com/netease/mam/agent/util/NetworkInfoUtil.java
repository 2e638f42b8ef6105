/*
 * Tracks the device's current network as an integer code plus related details, all held in static
 * fields shared by the agent. updateNetworkType queries ConnectivityManager and sets networkType
 * to 0 (none or error), 1 (unrecognised), 2, 3 or 4 (mobile, grouped by subtype) or 5 (Wi-Fi),
 * refreshing Wi-Fi details and the SIM operator along the way, and getNetworkType recomputes
 * lazily. The ssid string built here is the key DnsServerCache uses for its per-network cache,
 * while hasVpnInterface is a separate scan of the network interfaces.
 */
package com.netease.mam.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.mam.agent.MamAgent;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkInfoUtil {
    private static String unknownNetwork;
    private static int networkType;
    private static String ssid;
    private static String operator;
    private static WifiInfo wifiInfo;

    static {
        // -1 marks "not yet computed", so the first getNetworkType call triggers a query.
        NetworkInfoUtil.networkType = -1;
    }

    public static synchronized void updateNetworkType(Context context) {
        try {
            // Reset first so unknownNetwork describes only the latest query.
            NetworkInfoUtil.unknownNetwork = null;
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
            if(connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if(networkInfo != null) {
                    // Type 0 is ConnectivityManager.TYPE_MOBILE and type 1 is TYPE_WIFI; the
                    // subtypes are TelephonyManager network-type constants.
                    if(networkInfo.getType() == 0) {
                        switch(networkInfo.getSubtype()) {
                            case 1: 
                            case 2: 
                            case 4: 
                            case 7: 
                            case 11: {
                                NetworkInfoUtil.networkType = 2;
                                break;
                            }
                            case 3: 
                            case 5: 
                            case 6: 
                            case 8: 
                            case 9: 
                            case 10: 
                            case 12: 
                            case 14: 
                            case 15: 
                            case 17: {
                                NetworkInfoUtil.networkType = 3;
                                break;
                            }
                            case 13: {
                                NetworkInfoUtil.networkType = 4;
                                break;
                            }
                            default: {
                                // Records type|subtype;typeName|subtypeName: type 0, subtype 20
                                // and the names MOBILE and NR give "0|20;MOBILE|NR".
                                NetworkInfoUtil.unknownNetwork = networkInfo.getType() + "|" + networkInfo.getSubtype() + ";" + networkInfo.getTypeName() + "|" + networkInfo.getSubtypeName();
                                NetworkInfoUtil.networkType = 1;
                                break;
                            }
                        }
                    }
                    else if(networkInfo.getType() == 1) {
                        NetworkInfoUtil.networkType = 5;
                        NetworkInfoUtil.updateWifiInfo(context);
                    }
                    else {
                        // For other types only type;typeName is kept, for example "9;ETHERNET".
                        NetworkInfoUtil.unknownNetwork = networkInfo.getType() + ";" + networkInfo.getTypeName();
                        NetworkInfoUtil.networkType = 1;
                    }
                }
                else {
                    NetworkInfoUtil.networkType = 0;
                }
            }
            else {
                NetworkInfoUtil.networkType = 0;
            }
        }
        catch(Exception e) {
            NetworkInfoUtil.networkType = 0;
            Logger2.logDebug("getNetworkType error: " + e.getMessage());
        }

        // Runs after every update, including failed ones.
        NetworkInfoUtil.updateOperator(context);
    }

    /**
     * Requires MamAgent.get() to be non-null, since its context is read before any check.
     */
    public static int getNetworkType() {
        return NetworkInfoUtil.getNetworkType(MamAgent.get().getAgentContext());
    }

    public static int getNetworkType(Context context) {
        // Besides the first call, it re-queries on every call while no agent exists or the monitor
        // reports a failed registration.
        if(NetworkInfoUtil.networkType == -1 || MamAgent.get() == null || MamAgent.get().getMonitor().isRegisterFailed()) {
            NetworkInfoUtil.updateNetworkType(context);
        }

        // Normalises a still-unset value to 0, so callers only ever see 0 to 5.
        if(NetworkInfoUtil.networkType == -1) {
            NetworkInfoUtil.networkType = 0;
        }

        return NetworkInfoUtil.networkType;
    }

    /**
     * Called only on the Wi-Fi path, so after a switch to mobile, ssid and wifiInfo keep their
     * last Wi-Fi values.
     */
    private static void updateWifiInfo(Context context) {
        NetworkInfoUtil.ssid = null;
        NetworkInfoUtil.wifiInfo = null;
        WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
        try {
            NetworkInfoUtil.wifiInfo = wifiManager.getConnectionInfo();
            if(NetworkInfoUtil.wifiInfo != null) {
                // BSSID and SSID are concatenated into one key, so two access points with the same
                // name give different keys.
                NetworkInfoUtil.ssid = NetworkInfoUtil.wifiInfo.getBSSID() + NetworkInfoUtil.wifiInfo.getSSID();
            }
        }
        catch(Exception e) {
            Logger2.logDebug(e.toString());
        }
    }

    public static String getSsid() {
        try {
            return NetworkInfoUtil.getSsidOrDefault();
        }
        catch(Exception e) {
            Logger2.logWarning("getSsid error : " + e.toString());
        }

        return "null";
    }

    /**
     * Stores the text "null" in place of a missing ssid, so later calls and cache keys get that
     * same string.
     */
    static String getSsidOrDefault() {
        if(NetworkInfoUtil.ssid == null) {
            NetworkInfoUtil.ssid = "null";
        }

        return NetworkInfoUtil.ssid;
    }

    /**
     * Both Wi-Fi getters return "" until a Wi-Fi update has stored connection info.
     */
    public static String getWifiSsid() {
        if(NetworkInfoUtil.wifiInfo != null) {
            return NetworkInfoUtil.wifiInfo.getSSID();
        }

        return "";
    }

    public static String getWifiBssid() {
        if(NetworkInfoUtil.wifiInfo != null) {
            return NetworkInfoUtil.wifiInfo.getBSSID();
        }

        return "";
    }

    public static String getUnknownNetwork() {
        return NetworkInfoUtil.unknownNetwork;
    }

    /**
     * Stores "code|name" when the SIM operator code is non-empty, otherwise the code as returned.
     * With no TelephonyManager it stays null so getOperator tries again, and an exception stores
     * an empty string.
     */
    private static void updateOperator(Context context) {
        NetworkInfoUtil.operator = null;
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
            if(tm != null) {
                NetworkInfoUtil.operator = tm.getSimOperator();
                if(!TextUtils.isEmpty(NetworkInfoUtil.operator)) {
                    NetworkInfoUtil.operator = tm.getSimOperator() + "|" + tm.getSimOperatorName();
                }

                return;
            }
        }
        catch(Exception e) {
            NetworkInfoUtil.operator = "";
        }
    }

    public static String getOperator() {
        if(NetworkInfoUtil.operator == null) {
            NetworkInfoUtil.updateOperator(MamAgent.get().getAgentContext());
        }

        return NetworkInfoUtil.operator;
    }

    /**
     * Returns true only when an interface whose name contains tun0 or ppp0 has at least one
     * non-loopback address. Only the first such interface is examined, and any exception gives
     * false.
     */
    public static boolean hasVpnInterface() {
        NetworkInterface networkInterface = null;
        boolean hasText = false;
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while(true) {
                if(networkInterfaces == null) {
                    break;
                }
                if(!networkInterfaces.hasMoreElements()) {
                    break;
                }

                NetworkInterface nif = networkInterfaces.nextElement();
                if(nif.getName().contains("tun0") || nif.getName().contains("ppp0")) {
                    networkInterface = nif;
                    break;
                }
            }

            if(networkInterface != null) {
                for(Enumeration<InetAddress> enumIpAddress = networkInterface.getInetAddresses(); enumIpAddress != null && enumIpAddress.hasMoreElements(); ) {
                    InetAddress mInetAddress = enumIpAddress.nextElement();
                    if(mInetAddress.isLoopbackAddress()) {
                        continue;
                    }

                    hasText = true;
                    break;
                }
            }
        }
        catch(Exception ignored) {
        }

        return hasText;
    }
}
