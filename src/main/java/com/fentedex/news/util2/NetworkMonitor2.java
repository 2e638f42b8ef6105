package com.fentedex.news.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fentedex.news.App;

/**
 * The device's connection as last read: getInstance() reads it anew on every call.
 */
public final class NetworkMonitor2 {
    private static final NetworkMonitor2 INSTANCE = new NetworkMonitor2();

    public boolean connected;
    /** The active network's type name ("WIFI", "MOBILE"), or "" when there is none. */
    public String networkName = "";

    private NetworkMonitor2() {
    }

    public static NetworkMonitor2 getInstance() {
        INSTANCE.refresh(App.instance);
        return INSTANCE;
    }

    synchronized void refresh(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        connected = info != null && info.isConnected();
        networkName = info != null ? info.getTypeName() : "";
    }
}
