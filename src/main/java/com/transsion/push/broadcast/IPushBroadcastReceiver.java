package com.transsion.push.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.transsion.push.bean.PushMessageKey;

/**
 * The app's receiver of the push SDK: registered with PushManager.registerReceiver, it is handed
 * the pass-through messages and the client id once the SDK has registered.
 */
public abstract class IPushBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.transsion.push.action.MESSAGE";
    public static final String ACTION_INIT = "com.transsion.push.action.INIT";

    /**
     * Any other action is ignored. A message without the id extra arrives as msgId 0, and a
     * missing string extra arrives as null.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessageReceive(context, intent.getLongExtra(PushMessageKey.KEY_TCM_MSG_ID, 0L), intent.getStringExtra(PushMessageKey.KEY_TRANS_DATA));
        } else if (ACTION_INIT.equals(intent.getAction())) {
            // These extra names must match the ones PushRepository.register puts on the
            // ACTION_INIT intent.
            onSdkInitSuccess(context, intent.getStringExtra("client_id"), intent.getStringExtra("token"));
        }
    }

    public abstract void onMessageReceive(Context context, long msgId, String msg);

    public abstract void onSdkInitSuccess(Context context, String clientId, String token);
}
