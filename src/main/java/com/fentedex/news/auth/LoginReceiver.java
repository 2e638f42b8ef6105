/*
 * Relays any broadcast it receives to the callback's onSuccess2 without looking at the intent, so
 * which broadcasts arrive depends entirely on how it is registered.
 */
package com.fentedex.news.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public final class LoginReceiver extends BroadcastReceiver {
    
    public LocalBroadcastManager localBroadcastManager;
    
    AccountHelper.LoginCallback listener;

    public LoginReceiver(Activity activity, AccountHelper.LoginCallback listener) {
        // The manager is kept here for whoever registers this receiver.
        localBroadcastManager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
        this.listener = listener;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onSuccess2();
        }
    }
    
}
