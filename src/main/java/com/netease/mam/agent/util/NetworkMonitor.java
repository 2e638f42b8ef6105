/*
 * Watches connectivity broadcasts and, on each change, refreshes the network type, network
 * diagnosis, DNS server cache and client IP on one background thread. start must be called before
 * any work happens. stop unregisters the receiver and drops the context that the refresh task
 * reads.
 */
package com.netease.mam.agent.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.mam.agent.netdiagno.NetDiagnoser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkMonitor {

    private Context context;
    private ConnectionChangeReceiver connectionReceiver;
    private boolean registerFailed = false;

    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // The single-thread executor runs refreshes one at a time and in submission order,
                // off the thread that delivers the broadcast.
                singleThreadExecutor.submit(mRunnable);
            }
        }
    }

    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // context is read when the task runs, so it is whatever the field holds at that
            // moment.
            NetworkInfoUtil.updateNetworkType(context);
            NetDiagnoser.onNetworkChange();
            DnsServerCache.onNetworkChange();
            ClientIpFetcher.refreshClientIp();
        }
    };

    public void start(Context context) {
        this.context = context;
        connectionReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        try {
            context.registerReceiver(connectionReceiver, filter);
        } catch (Exception e) {
            // A failed registration is remembered for isRegisterFailed and leaves no receiver, so
            // stop then has nothing to unregister.
            registerFailed = true;
            connectionReceiver = null;
            Logger2.logDebug(e.getMessage());
        }
    }

    public void stop() {
        if (context != null && connectionReceiver != null) {
            context.unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
        context = null;
    }

    boolean isRegisterFailed() {
        return registerFailed;
    }
}
