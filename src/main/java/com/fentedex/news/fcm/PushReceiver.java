/*
 * Receives callbacks from the push SDK. A transmitted message is read as a JSON object of string
 * values, tagged with the SDK message id, and handed to the PushHandler singleton. A successful
 * SDK init, when the app has an installation, clears the subscribe_success_transsion flag and
 * binds the device.
 */
package com.fentedex.news.fcm;

import android.content.Context;

import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.util.DeviceIds;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.push.broadcast.IPushBroadcastReceiver;

import java.lang.reflect.Type;
import java.util.Map;

public final class PushReceiver extends IPushBroadcastReceiver {
    @Override
    public final void onMessageReceive(Context context, long msgId, String msg) {
        new StringBuilder().append(context.getPackageName()).append(" receive a transmit message, ").append(msg);
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        Map map = ((Map)new Gson().fromJson(msg, type));
        // The id is stored as decimal text because the map holds strings; for example, 123 becomes
        // "123".
        map.put("transsionMsgId", String.valueOf(msgId));
        PushHandler.InstanceHolder.getInstance().onMessageReceived(map);
    }

    @Override
    public final void onSdkInitSuccess(Context context, String devId, String token) {
        new StringBuilder().append(context.getPackageName()).append(" receive token, cliendtId=").append(devId).append("  tokent=").append(token);
        if(App.instance.hasInstallation) {
            DeviceIds.getPushClientId();
            SharedPrefsProvider.getMainPrefs().edit().putBoolean("subscribe_success_transsion", false).apply();
            AccountHelper.getInstance().bindDevice2();
        }
    }
}
