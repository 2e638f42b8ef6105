package com.netease.caipiao.dcsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EventReceiver extends BroadcastReceiver {
    /**
     * Receives broadcasts but takes no action.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
