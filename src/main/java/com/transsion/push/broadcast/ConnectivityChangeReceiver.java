/*
 * Handles connectivity-change broadcasts while the network is available. It requests a new
 * Firebase token when the stored update time is old enough, and separately starts the target
 * intent service with a sync_config request when the push state says a sync is due.
 */
package com.transsion.push.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.transsion.core.utils.NetworkStateChecker;
import com.transsion.core.utils.PrefsWrapper;
import com.transsion.push.utils.FirebaseTokenHelper;
import com.transsion.push.utils.PushLogUtils;
import com.transsion.push.utils.PushStateUtils;
import com.transsion.push.utils.ServiceUtils;

public final class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()) && NetworkStateChecker.isNetworkAvailable())
        {
            long currentTime = System.currentTimeMillis();
            PrefsWrapper prefs = PrefsWrapper.get("sp_push");
            // Reads the last token update time from the sp_push preferences, falling back to 0
            // when no preferences are loaded.
            long lastTime = !TextUtils.isEmpty("update_token_time") && prefs.preferences != null
                    ? prefs.preferences.getLong("update_token_time", 0L) : 0L;
            // With no stored time, lastTime is 0, so diff equals the current epoch millis and the
            // refresh threshold is passed.
            long diff = currentTime - lastTime;
            //距上次更新token超过12小时
            if(diff > 43200000L) {
                PushLogUtils.LOG.log((Object) "Broadcast update token");
                FirebaseTokenHelper.requestToken();
            }

            if (PushStateUtils.isSyncNeeded()) {
                Bundle bundle = new Bundle();
                bundle.putString("service_type", "sync_config");
                ServiceUtils.startTargetIntentService(context.getApplicationContext(), bundle);
            }
        }
    }
}
