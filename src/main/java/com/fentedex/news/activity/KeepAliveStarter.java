/*
 * Starts KeepAliveService from the main activity, using an action string taken from
 * TelephonyManager.
 */
package com.fentedex.news.activity;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.fentedex.news.notification.KeepAliveService;

final class KeepAliveStarter implements Runnable {
    private final MainActivity activity;

    KeepAliveStarter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        // Any exception from building the intent or from startService is swallowed, so the thread
        // running this is not affected.
        try {
            Intent keepAliveService = new Intent(activity, KeepAliveService.class);
            keepAliveService.setAction(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE);
            activity.startService(keepAliveService);
        } catch (Exception ignored) {

        }
    }
}
