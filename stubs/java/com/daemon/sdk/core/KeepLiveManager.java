/*
 * Stand-in for the keep-alive daemon SDK's manager (com.daemon.sdk, not served): it starts the
 * service that the app's configuration names, whenever the app, the screen, a job or a broadcast
 * wakes it.
 */
package com.daemon.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.daemon.sdk.config.AppGlobals;
import com.daemon.sdk.config.SdkConfig;
import com.daemon.sdk.core.receiver.KeepLiveReceiverImpl;

public final class KeepLiveManager {
    private static final KeepLiveManager INSTANCE = new KeepLiveManager();

    public SdkConfig config;
    /** Registered by the app for screen on and off. */
    public final BroadcastReceiver screenReceiver = new KeepLiveReceiverImpl();

    private KeepLiveManager() {
    }

    public static KeepLiveManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the configured service; reason tells what woke the SDK (0 the app's start, else a job
     * id or 1 for a broadcast). A start the system refuses (background limits) is dropped.
     */
    public void startService(int reason) {
        Context context = AppGlobals.context;
        if (context == null || config == null || TextUtils.isEmpty(config.appName)) {
            return;
        }
        try {
            context.startService(new Intent().setClassName(context, config.appName).putExtra("keep_live_reason", reason));
        } catch (RuntimeException e) {
            // not allowed from the background now; the next wake-up tries again
        }
    }
}
