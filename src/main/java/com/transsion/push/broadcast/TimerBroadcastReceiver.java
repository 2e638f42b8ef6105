/*
 * On the push alarm broadcast, initializes the push manager with the application context, logs,
 * and asks the target intent service to sync configuration; other actions are ignored.
 */
package com.transsion.push.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.transsion.push.PushManager;
import com.transsion.push.utils.PushLogUtils;
import com.transsion.push.utils.ServiceUtils;

public class TimerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("tpush.intent.action.PUSH_ALARM".equals(intent.getAction())) {
            PushManager.getInstance().init(context.getApplicationContext());
            PushLogUtils.LOG.log((Object) "broadcast, Active reporting lags behind, active reporting");
            //定时触发同步配置
            Bundle bundle = new Bundle();
            // Uses the same sync_config service_type as the connectivity receiver, so both paths
            // start the same sync.
            bundle.putString("service_type", "sync_config");
            ServiceUtils.startTargetIntentService(context.getApplicationContext(), bundle);
        }
    }
}
