/*
 * Stops an update download when a broadcast with the cancelIntentAction action arrives, by
 * cancelling the OkHttp call and clearing the task's downloading flag; other actions are ignored.
 */
package com.fentedex.news.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentedex.news.config.AppConfig;

import okhttp3.Call;

public final class UpdateCancelReceiver extends BroadcastReceiver {

    private static String fileProviderSuffix = ".fileprovider";
    private static String cancelAction = "cancelIntentAction";

    /**
     * Package-visible; both must be set before a cancel broadcast arrives.
     */
    Call call;
    DownloadTask task;
    private static final String appKey = AppConfig.getOriginalChannel();


    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (cancelAction.equals(action)) {
            call.cancel();
            task.downloading = false;
        }
    }

    interface ReceiverMarker {
    }


}
