/*
 * Schedules a one-time no_internet_push_action alarm, run 3 seconds after KeepAliveService
 * initialises, only for packages ending in .ng, .ke or .gh. It arms only while
 * sp_key_notification_showed is false and a first-install time is stored, timing the alarm for one
 * day after installation.
 */
package com.fentedex.news.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.fentedex.news.util.prefs.SharedPrefsProvider;

final class NoInternetPushTask implements Runnable {

    private final KeepAliveService service;

    NoInternetPushTask(KeepAliveService service) {
        this.service = service;
    }

    @Override
    public void run() {
        String pkg = service.getPackageName();
        if (pkg == null)
            return;
        if (pkg.endsWith(".ng") || pkg.endsWith(".ke") || pkg.endsWith(".gh")) {
            boolean showed = SharedPrefsProvider.getMainPrefs().getBoolean("sp_key_notification_showed", false);
            long installTime = SharedPrefsProvider.getBadgePrefs().getLong
                    ("sp_key_first_install_time", 0);
            long currentTime = System.currentTimeMillis();
            // An install time of 0 means none was stored, so no alarm is set.
            if (!showed && installTime != 0) {
                // Fire once at least one day has passed since installation
                long diff = currentTime - installTime;
                // Example: installed 6 hours ago gives due = 18 hours; 3 days ago gives due = 0
                // and fires at once; a clock set before the install time counts as 0 elapsed,
                // giving a full day.
                diff = diff < 0 ? 0 : diff;
                long oneDay = 24 * 60 * 60 * 1000L;
                long due = 0;
                if (diff < oneDay) {
                    due = oneDay - diff;
                }
                Intent intent = new Intent();
                intent.setPackage(service.getPackageName());
                intent.setAction("no_internet_push_action");
                // Request code 0 matches the timer's, but the different action keeps this a
                // separate PendingIntent; alarmManager comes from the service's onStartCommand
                // setup, which runs before this task is posted.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(service, 0, intent, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    service.alarmManager.setExactAndAllowWhileIdle(AlarmManager
                            .ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + due, alarmIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    service.alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + due, alarmIntent);
                } else {
                    service.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + due, alarmIntent);
                }
            }
        }
    }
}
