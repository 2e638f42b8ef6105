/*
 * Shows and hides the SDK's on-screen tools for the activity that Sprite reports as current: a
 * floating frame, a dialog holding a screenshot of that activity, and two system notifications
 * that act as switches. The notifications carry broadcast intents with the action
 * "datacollection_circle", which matches the filter of the EventReceiver that
 * showToggleNotifications registers on the application context. cancelToggleNotifications undoes
 * both that registration and the two notifications. All state lives in static fields, so every
 * caller shares one frame, one dialog and one receiver.
 */
package com.netease.caipiao.dcsdk.circle;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.netease.caipiao.dcsdk.ImageManager;
import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.circle.ui.FloatingFrame;
import com.netease.caipiao.dcsdk.circle.ui.ScreenshotView;
import com.netease.caipiao.dcsdk.circle.widget.CircleDialog;
import com.netease.caipiao.dcsdk.constants.Constants;
import com.netease.caipiao.dcsdk.receiver.EventReceiver;

/**
 * 控制悬浮窗的打开关闭
 */

public class CircleToggle {

    /**
     * Last capture dialog created; dismissCapturePanel closes it but leaves the reference set, so
     * its isShowing check decides whether anything is done.
     */
    private static CircleDialog currentDialog;

    /**
     * 通知栏点击 事件接收器
     */
    private static EventReceiver receiver;

    /**
     * The floating frame, over the activity it was opened on.
     */
    private static FloatingFrame floatingFrame;

    /**
     * A tap on a switch notification opens the floating frame over the current activity (a new
     * one if it is not there yet) in that switch's mode: KVC, or View collection.
     */
    public static void showFloatingFrame(int from) {
        Activity activity = Sprite.getInstance().getCurrentActivity();
        if (activity != null) {
            // A frame is reused only while it belongs to the same activity; once the user has
            // moved to another activity a fresh frame is built on that one, so the frame being
            // updated sits on the current activity.
            if (floatingFrame == null || floatingFrame.getContext() != activity) {
                floatingFrame = new FloatingFrame(activity);
            }
            // The mode value depends only on whether from equals Constants.FROM_KVC; any other
            // value picks the second mode.
            floatingFrame.setMode(from == Constants.FROM_KVC ? 5 : 11);
        }
    }

    public static void showCapturePanel() {
        // Close any earlier dialog first, since currentDialog is about to be overwritten and the
        // old one could no longer be reached.
        dismissCapturePanel();
        Activity activity = Sprite.getInstance().getCurrentActivity();
        if (activity != null) {
            Bitmap bitmap = ImageManager.getInstance().captureActivity(activity);
            // When the capture yields null no dialog is shown, and the previous one stays closed.
            if (bitmap != null) {
                currentDialog = new CircleDialog(activity);
                ScreenshotView view = new ScreenshotView(activity, bitmap);
                currentDialog.setContentView(view);
                currentDialog.show();
            }
        }
    }

    public static void dismissCapturePanel() {
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
        }
    }

    public static void showToggleNotifications() {
        Application app = Sprite.getInstance().getApplicationContext();
        if (app != null) {
            // The receiver is registered once; later calls only repost the notifications, which
            // replace the earlier ones because they reuse ids 1 and 2.
            if (receiver == null) {
                receiver = new EventReceiver();
                app.registerReceiver(receiver, new IntentFilter("datacollection_circle"));
            }
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

            // KVC 开关通知
            Intent intent01 = new Intent("datacollection_circle");
            // Limiting the intent to this package keeps the broadcast inside the host app.
            intent01.setPackage(app.getPackageName());
            // 1 view 2 kvc
            intent01.putExtra("from", 2);
            // Request codes 1 and 2 keep the two PendingIntents separate: both intents share
            // action and package, and extras do not count when PendingIntents are matched, so with
            // one shared code FLAG_UPDATE_CURRENT would let the second notification overwrite the
            // first one's from extra.
            NotificationCompat.Builder req01 = new NotificationCompat.Builder(app);
            req01.setContentTitle("KVC功能开关")
                    .setContentText("点击以打开/关闭KVC")
                    .setContentIntent(PendingIntent.getBroadcast(app, 1, intent01, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setSmallIcon(android.R.drawable.btn_star);
            // Notification ids 1 and 2 are the ones cancelToggleNotifications removes.
            manager.notify(1, req01.build());

            // View 采集开关通知
            Intent intent02 = new Intent("datacollection_circle");
            intent02.setPackage(app.getPackageName());
            intent02.putExtra("from", 1);
            NotificationCompat.Builder req02 = new NotificationCompat.Builder(app);
            req02.setContentTitle("View采集功能开关")
                    .setContentText("点击以打开/关闭View采集")
                    .setContentIntent(PendingIntent.getBroadcast(app, 2, intent02, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setSmallIcon(android.R.drawable.btn_star);
            manager.notify(2, req02.build());
        }
    }

    public static void cancelToggleNotifications() {
        // Nothing happens unless showToggleNotifications registered the receiver; unregistering a
        // receiver that is not registered throws, which this check and the null reset below
        // prevent.
        if (receiver != null) {
            Application app = Sprite.getInstance().getApplicationContext();
            // If the application context is null the receiver stays registered and the field is
            // kept, so a later call can still undo it.
            if (app != null) {
                app.unregisterReceiver(receiver);
                receiver = null;
                NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                // Only the two switch notifications are removed; the host app's own stay.
                manager.cancel(1);
                manager.cancel(2);
            }
        }
    }
}
