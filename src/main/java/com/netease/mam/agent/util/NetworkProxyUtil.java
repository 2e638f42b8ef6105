/*
 * Decides whether network traffic should go through a proxy by combining the caller's preference
 * with whether a proxy host and a positive port are configured.
 */
package com.netease.mam.agent.util;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mam.agent.MamAgent;

public class NetworkProxyUtil {

    private static boolean isProxySet(Context context) {
        int port;
        String host;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            host = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            // An absent or empty port property becomes -1, so parsing succeeds and the port check
            // below fails; a non-numeric value throws NumberFormatException.
            portStr = TextUtils.isEmpty(portStr) ? "-1" : portStr;
            port = Integer.parseInt(portStr);
        } else {
            host = Proxy.getHost(context);
            port = Proxy.getPort(context);
        }
        if (!TextUtils.isEmpty(host) && port > 0) {
            return true;
        }
        return false;
    }

    public static boolean shouldUseProxy(boolean proxyPreferred) {
        // With no agent, only the caller's flag counts; otherwise the proxy settings are checked
        // only when the flag is false, because || short-circuits.
        return (MamAgent.get() != null) ? proxyPreferred || isProxySet(MamAgent.get().getAgentContext()) : proxyPreferred;
    }
}
