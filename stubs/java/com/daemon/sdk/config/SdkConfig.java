/*
 * Stand-in for the keep-alive daemon SDK's configuration (com.daemon.sdk, not served): the process
 * that keeps the app alive, the service it keeps running and the receiver that wakes it.
 */
package com.daemon.sdk.config;

import android.content.BroadcastReceiver;

public final class SdkConfig {
    /** The suffix of the keep-alive process's name, e.g. ":core". */
    public String processName;
    /** The class name of the app's service that the SDK keeps running. */
    public String appName;
    public BroadcastReceiver receiverCallback;

    public static final class ConfigHolder {
        public final SdkConfig config = new SdkConfig();
    }
}
