/*
 * Handles the install referrer broadcast: the intent is first forwarded to AppsFlyer's
 * SingleInstallBroadcastReceiver, then a non-empty "referrer" extra is saved as receiver_refer in
 * the main prefs and used to set the channel.
 */
package com.fentedex.news.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.appsflyer.SingleInstallBroadcastReceiver;

public class NewsCampainTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // AppsFlyer
        new SingleInstallBroadcastReceiver().onReceive(context, intent);
        // The forwarding above runs before these checks, so AppsFlyer gets every broadcast, even
        // one without a referrer.
        if (intent == null || intent.getStringExtra("referrer") == null) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String referrer = intent.getStringExtra("referrer");
        if (!TextUtils.isEmpty(referrer)) {
            SharedPrefsProvider.getMainPrefs().edit().putString("receiver_refer", referrer).apply();
        }
        // africanews_channel in the default preferences is written only while it is unset, so the
        // first referrer received wins. An empty referrer is stored as an empty string, which
        // later calls treat as already set.
        String ref = preferences.getString("africanews_channel", null);
        if (ref == null) {
            //渠道号长度大于32位时，覆盖为googleplay
            if (!TextUtils.isEmpty(referrer) && referrer.length() > 32) {
                referrer = "googleplay";
                preferences.edit().putString("africanews_channel", referrer).apply();
            } else {
                preferences.edit().putString("africanews_channel", referrer).apply();
            }
        }
    }
}
