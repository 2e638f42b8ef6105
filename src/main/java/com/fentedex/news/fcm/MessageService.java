/*
 * Receives Firebase Cloud Messaging callbacks and hands them on. A new token is ignored until
 * App.instance.hasInstallation is true; after that, subscribe_success is reset to false, the
 * device is bound again through AccountHelper, and the token goes to AppsFlyer as the uninstall
 * token. Each message is logged as "push_received" and its data map passed to PushHandler.
 */
package com.fentedex.news.fcm;

import android.support.annotation.WorkerThread;

import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessageService extends FirebaseMessagingService {

    private static final String TAG = "MessageService";

    @WorkerThread
    @Override
    public void onNewToken(String s) {
        if (!App.instance.hasInstallation) {
            return;
        }
        SharedPrefsProvider.getMainPrefs().edit().putBoolean("subscribe_success", false).apply();
        AccountHelper.getInstance().bindDevice2();
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        AnalyticsReporter.logEvent("push_received");
        PushHandler.InstanceHolder.getInstance().onMessageReceived(remoteMessage.getData());
    }

    @Override
    public void onDeletedMessages() {

    }
}
