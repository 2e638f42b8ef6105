/*
 * Stand-in for the keep-alive daemon SDK's globals (com.daemon.sdk, not served): the context and
 * start time the app hands it in attachBaseContext, read back by the SDK's parts.
 */
package com.daemon.sdk.config;

import android.content.Context;

public final class AppGlobals {
    public static Context context;
    public static long startTime;

    private AppGlobals() {
    }
}
