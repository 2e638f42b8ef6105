package com.netease.caipiao.dcsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.caipiao.dcsdk.circle.CircleToggle;
import com.netease.caipiao.dcsdk.constants.Constants;

public class EventReceiver extends BroadcastReceiver {
    /**
     * A tap on one of CircleToggle's switch notifications: "from" names the switch.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        CircleToggle.showFloatingFrame(intent.getIntExtra(Constants.FROM, Constants.FROM_VIEW));
    }
}
