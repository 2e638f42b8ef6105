/*
 * Listens for the connectivity broadcasts registered by Athena.getInstance and, whenever the
 * network is available, clears the paused flag in EventConfig and asks Athena to flush queued
 * events.
 */
package com.transsion.athena;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.Logger2;
import com.transsion.event.EventConfig;

@TargetApi(17)
final class NetworkReceiver extends BroadcastReceiver {

    public NetworkReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger2.log.debug("Athena service receive net state change.");
        if (Logger2.isNetworkAvailable(context)) {
            EventConfig.setPaused(false);
            Athena.flushEvents();
        }
    }
}
