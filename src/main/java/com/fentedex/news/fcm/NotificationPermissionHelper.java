/*
 * Decides whether the app may post notifications, picking a check by API level and reaching hidden
 * platform methods and fields by reflection; any reflection failure counts as disabled.
 * openNotificationSettings starts the matching settings screen for a result with
 * PUSH_SETTINGS_CODE, which NotificationListFragment.onActivityResult checks on return. The two
 * database helpers run the unread count and the read update on the notification table as
 * ThreadUtils daemon tasks.
 */
package com.fentedex.news.fcm;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.fentedex.news.App;
import com.fentedex.news.data.HistoryDb;
import com.fentedex.news.util2.DeviceUtils;
import com.fentedex.news.util2.ThreadUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class NotificationPermissionHelper {

    /**
     * Holds one eagerly created instance. Every method of the outer class is static, so a call
     * made through getInstance behaves like a call on the class.
     */
    public static final class InstanceHolder {

        private static NotificationPermissionHelper instance = new NotificationPermissionHelper();

        public static NotificationPermissionHelper getInstance() {
            return instance;
        }
    }

    private NotificationPermissionHelper() {
    }

    /**
     * Remembers that the system notification settings were opened from the app.
     */
    public static final class SettingsTracker {
        /**
         * Process-wide static flag that markOpened sets to true.
         */
        public static boolean opened;

        public static void markOpened() {
            opened = true;
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        // API 26 and up asks the notification service, API 19 to 25 asks AppOpsManager, and
        // anything older is assumed enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return areNotificationsEnabledViaService(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkOpNotificationEnabled(context);
        }
        return true;
    }


    private static boolean checkOpNotificationEnabled(Context context) {
        if (!DeviceUtils.isKitKatOrAbove())
            return true;
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                    Integer.TYPE, Integer.TYPE, String.class);
            // OP_POST_NOTIFICATION is a static field, so the argument passed to get is ignored.
            // Only MODE_ALLOWED counts as enabled; any other mode, or any reflection error,
            // returns false.
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(ops, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean areNotificationsEnabledViaService(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // getDeclaredMethod only sees methods declared on that exact class. So getService must
            // be declared on NotificationManager, and areNotificationsEnabledForPackage on the
            // runtime class of the returned service object; setAccessible allows calling them when
            // they are not public.
            Method sServiceField = notificationManager.getClass().getDeclaredMethod("getService");
            sServiceField.setAccessible(true);

            Object sService = sServiceField.invoke(notificationManager);

            // 获取包信息
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Method method = sService.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
            method.setAccessible(true);
            return (boolean) method.invoke(sService, pkg, uid);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Request codes passed to startActivityForResult; NotificationListFragment compares them in
     * onActivityResult to decide whether to reload.
     */
    public static final int PUSH_SETTINGS_CODE = 999;
    public static final int IN_APP_PUSH_SETTINGS_CODE = 998;

    public static void openNotificationSettings(@NonNull Activity activity, Fragment fragment) {
        // When the DeviceUtils vendor check matches, the app details screen opens instead and the
        // method returns. If starting it throws, the error is only printed and nothing opens.
        if (DeviceUtils.isXiaomi()) {
            try {
                Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                i.setData(Uri.fromParts("package", App.instance.getPackageName(), null));
                // Starting through the fragment, when one is given, sends the result to the
                // fragment's onActivityResult instead of the activity's.
                if (fragment != null) {
                    fragment.startActivityForResult(i, PUSH_SETTINGS_CODE);
                } else {
                    activity.startActivityForResult(i, PUSH_SETTINGS_CODE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        int uid = activity.getApplicationInfo().uid;
        Intent intent = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent = new Intent();
                // On API 26 and up, the intent carries both these package extras and the
                // app_package and app_uid extras set below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, App.instance.getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, uid);
                }
                //这种方案适用于 API21——25，即 5.0——7.1 之间的版本可以使用
                intent.putExtra("app_package", App.instance.getPackageName());
                intent.putExtra("app_uid", uid);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + App.instance.getPackageName()));
            } else {
                // Below API 19 no app-level screen is used, so general Settings opens.
                intent = new Intent(Settings.ACTION_SETTINGS);
            }
            if (fragment != null) {
                fragment.startActivityForResult(intent, PUSH_SETTINGS_CODE);
            } else {
                activity.startActivityForResult(intent, PUSH_SETTINGS_CODE);
            }
        } catch (Exception anyEx) {
            //防止少数手机不兼容性切换至最保守的设置界面
            Intent intent1 = new Intent(Settings.ACTION_SETTINGS);
            // Any exception from building or starting the intent falls back to general Settings
            // with the same request code, so onActivityResult still sees PUSH_SETTINGS_CODE.
            if (fragment != null) {
                fragment.startActivityForResult(intent1, PUSH_SETTINGS_CODE);
            } else {
                activity.startActivityForResult(intent1, PUSH_SETTINGS_CODE);
            }
            anyEx.printStackTrace();
        }
    }

    public interface UnreadCountCallback {
        void onResult(int count);
    }

    /**
     * The count is read and the callback invoked inside the posted task, on whatever thread
     * ThreadUtils runs it.
     */
    public static void fetchUnreadCount(@NonNull UnreadCountCallback callback) {
        ThreadUtils.postToDaemon(() -> {
            int unreadCount = HistoryDb.getInstance(App.instance).notificationDao().getNoReadCount();
            if (callback != null) {
                callback.onResult(unreadCount);
            }
        });
    }

    /**
     * The update is posted and not awaited, so a count fetched right after may still include this
     * id.
     */
    public static void markAsRead(@NonNull String id) {
        ThreadUtils.postToDaemon(() -> HistoryDb.getInstance(App.instance).notificationDao().updateReadStatus(id));
    }

}
