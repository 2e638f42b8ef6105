/*
 * Stand-in for the keep-alive daemon SDK's receiver (com.daemon.sdk, not served): boot, screen and
 * connectivity broadcasts start the kept-alive service again.
 */
package com.daemon.sdk.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daemon.sdk.core.KeepLiveManager;

public class KeepLiveReceiverImpl extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KeepLiveManager.getInstance().startService(1);
    }
}
