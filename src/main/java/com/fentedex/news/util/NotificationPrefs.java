/*
 * Reads and writes whether notifications are enabled in the app preference store; the value
 * defaults to on when it was never set.
 */
package com.fentedex.news.util;

import com.fentedex.news.App;

public final class NotificationPrefs {

    public static boolean isNotificationOn() {
        return App.preferenceStore.getBoolean("notification_on", true);
    }

    public static void setNotificationOn(boolean on) {
        App.preferenceStore.setBoolean("notification_on", on);
    }
}
