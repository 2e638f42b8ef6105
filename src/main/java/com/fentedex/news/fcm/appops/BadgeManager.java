package com.fentedex.news.fcm.appops;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.util2.DeviceUtils;

/**
 * The launcher badge: the unread counts that PushHandler keeps in the badge prefs, shown on the
 * app icon through the launchers' badge broadcasts.
 */
public final class BadgeManager {
    private static final String PUSH = "badge_count_of_push";
    private static final String REPLY = "badge_count_of_reply";

    /**
     * Off once the user has opened a pop-up push, for the rest of the process.
     */
    private static volatile boolean badgeEnabled = true;

    private BadgeManager() {
    }

    /**
     * Unread pushes and replies, or 0 while the badge is switched off.
     */
    public static int getBadgeCount() {
        SharedPreferences prefs = SharedPrefsProvider.getBadgePrefs();
        // Switching off only hides the counts; they stay stored and show again once re-enabled.
        if (!badgeEnabled) {
            return 0;
        }
        // The sum of both counts, e.g. 3 pushes and 2 replies give 5.
        return prefs.getInt(PUSH, 0) + prefs.getInt(REPLY, 0);
    }

    public static void setBadgeCount(int count, Context context) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The class name is empty when the package has no launch intent.
        intent.putExtra("badge_count_class_name", launcherClass(context));
        context.sendBroadcast(intent);
    }

    public static void setXiaomiBadgeCount(int count, Context context) {
        Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
        intent.putExtra("android.intent.extra.update_application_component_name",
                context.getPackageName() + "/" + launcherClass(context));
        // A count of 0 sends empty text, which removes the number.
        intent.putExtra("android.intent.extra.update_application_message_text", count == 0 ? "" : String.valueOf(count));
        context.sendBroadcast(intent);
    }

    /**
     * Shows the current count on the icon; called when a screen that reads messages comes up.
     */
    public static void refresh(Context context) {
        updateBadge(context);
    }

    public static void updateBadge(Context context) {
        // The application context is used so the broadcast does not hold a screen.
        Context app = context.getApplicationContext();
        if (DeviceUtils.isXiaomi()) {
            setXiaomiBadgeCount(getBadgeCount(), app);
        } else {
            setBadgeCount(getBadgeCount(), app);
        }
    }

    /**
     * One push (or reply) was read: its count drops by one.
     */
    public static void updateBadge(boolean reply) {
        SharedPreferences prefs = SharedPrefsProvider.getBadgePrefs();
        String key = reply ? REPLY : PUSH;
        // Floored at 0, so a read at 0 stays 0 instead of going to -1. Only the stored count
        // changes here; the icon changes on the next updateBadge(Context).
        prefs.edit().putInt(key, Math.max(0, prefs.getInt(key, 0) - 1)).apply();
    }

    /**
     * A push (or reply) opened through its link has been read.
     */
    public static void setPendingBadge(boolean reply) {
        // Decrements only; the icon is not redrawn here.
        updateBadge(reply);
    }

    /**
     * All replies (true) or all pushes (false) are read.
     */
    public static void markAllRead(boolean reply) {
        SharedPrefsProvider.getBadgePrefs().edit().putInt(reply ? REPLY : PUSH, 0).apply();
    }

    /**
     * Without new notifications the push count is cleared.
     */
    public static void setHasNew(boolean hasNew) {
        // With hasNew true, the count is left as it is.
        if (!hasNew) {
            markAllRead(false);
        }
    }

    /**
     * The message centre is open: every count is cleared, and so is the icon.
     */
    public static void clearBadge(Context context) {
        // Both counts are cleared before updateBadge, so the icon receives 0.
        markAllRead(true);
        markAllRead(false);
        updateBadge(context);
    }

    public static void setBadgeEnabled(boolean enabled) {
        // Volatile, so a change is seen by readers on any thread.
        badgeEnabled = enabled;
    }

    private static String launcherClass(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch != null ? launch.getComponent() : null;
        return component != null ? component.getClassName() : "";
    }
}
