/*
 * Keeps push message state in PushRepository's preferences and turns incoming data into what the
 * user sees. parseMessage builds a PushMessage from intent extras. filterMessage and
 * recordMessageId drop repeats by checking a stored comma-separated list of recent ids.
 * handleLocalMessage either broadcasts pass-through data to the app's receivers or loads the
 * images and shows a notification. saveToken stores a token and, when needed, starts the register
 * job through ServiceUtils. isSyncNeeded compares the time that syncConfig writes with the upload
 * interval.
 */
package com.transsion.push.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.transsion.base.AppContextProvider;
import com.transsion.push.bean.PushMessage;
import com.transsion.push.bean.PushMessageKey;
import com.transsion.push.broadcast.IPushBroadcastReceiver;
import com.transsion.push.config.PushRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The push SDK's message and token state.
 */
public final class PushStateUtils {
    /**
     * The largest number of ids kept in "msg_ids"; older ones are trimmed away.
     */
    private static final int MAX_IDS = 100;

    /**
     * Due when the last sync is older than the upload interval.
     */
    public static boolean isSyncNeeded() {
        long last = PushRepository.getInstance().getSp().getLong("sync_time", 0L);
        // With no sync recorded, last is 0, so the difference is the current time and a sync is
        // due at once.
        return System.currentTimeMillis() - last >= PushConfigUtils.getUploadIntervalMillis();
    }

    /**
     * The message in an intent's extras (string values, as a push message's data arrives), or
     * null without a message id.
     */
    public static PushMessage parseMessage(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        try {
            PushMessage message = new PushMessage();
            // The id has no default, so a missing id makes parseLong throw NumberFormatException
            // and the message becomes null. The other numbers default to "0".
            message.messageId = Long.parseLong(extras.getString(PushMessageKey.KEY_TCM_MSG_ID));
            message.type = Integer.parseInt(extras.getString(PushMessageKey.KEY_TCM_MSG_TYPE, "0"));
            message.packageName = extras.getString(PushMessageKey.KEY_TCM_MSG_PKG);
            message.timeStamp = Long.parseLong(extras.getString(PushMessageKey.KEY_TCM_MSG_TIMESTAMP, "0"));
            message.notiTitle = extras.getString(PushMessageKey.KEY_NOTI_TITLE);
            message.notiDes = extras.getString(PushMessageKey.KEY_NOTI_DESC);
            message.notiType = Integer.parseInt(extras.getString(PushMessageKey.KEY_NOTI_TYPE, "0"));
            message.notiBtn = extras.getString(PushMessageKey.KEY_NOTI_BTN);
            message.notiIcon = extras.getString(PushMessageKey.KEY_NOTI_ICON);
            message.openContent = extras.getString(PushMessageKey.KEY_NOTI_OPEN_CONTENT);
            message.notiExType = Integer.parseInt(extras.getString(PushMessageKey.KEY_NOTI_EX_TYPE, "0"));
            message.notiTxtEx = extras.getString(PushMessageKey.KEY_NOTI_TXT_EX);
            message.notiImgEx = extras.getString(PushMessageKey.KEY_NOTI_IMG_EX);
            message.transData = extras.getString(PushMessageKey.KEY_TRANS_DATA);
            return message;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A message with a title is shown as a notification, once its images are loaded; any other is
     * handed to the app's receivers.
     */
    public static void handleLocalMessage(final PushMessage message) {
        final Context context = AppContextProvider.getContext();
        // A null or empty title marks a pass-through message; only its id and transData reach the
        // receivers.
        if (TextUtils.isEmpty(message.notiTitle)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(IPushBroadcastReceiver.ACTION_MESSAGE)
                    .putExtra(PushMessageKey.KEY_TCM_MSG_ID, message.messageId)
                    .putExtra(PushMessageKey.KEY_TRANS_DATA, message.transData));
            return;
        }
        List<String> urls = new ArrayList<>();
        // The icon and the expanded image are both optional. Only non-empty URLs are loaded, and a
        // message with neither skips the loader.
        for (String url : Arrays.asList(message.notiIcon, message.notiImgEx)) {
            if (!TextUtils.isEmpty(url)) {
                urls.add(url);
            }
        }
        if (urls.isEmpty()) {
            showNotification(context, message, null);
            return;
        }
        // The notification is shown from the loader's callback, with the map the loader delivers,
        // after the whole batch is done.
        BatchImageLoader.loadImages(urls, new BatchImageLoader.BatchCallback() {
            @Override
            public void onAllLoaded(HashMap<String, Bitmap> imageMap) {
                showNotification(context, message, imageMap);
            }
        });
    }

    static void showNotification(Context context, PushMessage message, HashMap<String, Bitmap> imageMap) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26. Creating a channel id that already exists is allowed, so
        // this can run for every notification.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("tpush", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launch activity, falls back to an intent that names only this package.
        if (open == null) {
            open = new Intent().setPackage(context.getPackageName());
        }
        // The open content and the message id reach the opened activity under these extra names.
        open.putExtra("url", message.openContent).putExtra("transsionMsgId", message.messageId);
        // The request code is the message id cast to int, so each id gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras when the same id comes again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "tpush")
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(message.notiTitle)
                .setContentText(message.notiDes)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, (int) message.messageId, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Only type 3 uses custom views, built twice from the same images: collapsed (false) and
        // expanded (true).
        if (message.notiType == 3) {
            builder.setCustomContentView(PushNotificationViews.buildRemoteViews(context, message, imageMap, false));
            builder.setCustomBigContentView(PushNotificationViews.buildRemoteViews(context, message, imageMap, true));
        }
        // The same int cast serves as the notification id, so a second message with the same low
        // 32 bits replaces the earlier notification.
        manager.notify((int) message.messageId, builder.build());
    }

    /**
     * False for a message whose id was seen before, so a repeated message is dropped.
     */
    public static boolean filterMessage(PushMessage message, int from) {
        // Only checks; the id is added by recordMessageId, so a caller must record an accepted
        // message or the same id passes again.
        return !readIds().contains(String.valueOf(message.messageId));
    }

    /**
     * Keeps the last hundred message ids.
     */
    public static void recordMessageId(long messageId) {
        List<String> ids = readIds();
        ids.add(String.valueOf(messageId));
        // Example: with 100 ids stored, adding one makes 101, and the sublist keeps the last 100,
        // dropping the oldest. The list runs oldest first.
        if (ids.size() > MAX_IDS) {
            ids = ids.subList(ids.size() - MAX_IDS, ids.size());
        }
        PushRepository.getInstance().getSp().edit().putString("msg_ids", TextUtils.join(",", ids)).apply();
    }

    private static List<String> readIds() {
        String ids = PushRepository.getInstance().getSp().getString("msg_ids", "");
        // An empty preference gives a new empty list, because splitting "" would yield one empty
        // id. The copy is modifiable, which recordMessageId's add needs.
        return ids.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(ids.split(",")));
    }

    public static boolean isNotInstalled(String packageName) {
        // A missing package name counts as not installed.
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        try {
            // An unknown package makes getPackageInfo throw, and any exception is read as not
            // installed.
            AppContextProvider.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Activities can't be started from the background, so a launch is skipped unless this app is
     * in the foreground.
     */
    public static boolean shouldSkipLaunch() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // getMyMemoryState fills in this process's importance. Anything but foreground, including
        // visible, skips the launch.
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * Keeps the token and its time; a new token, or one not yet registered, is registered.
     */
    public static void saveToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        PushRepository repository = PushRepository.getInstance();
        String old = repository.getSp().getString("token", "");
        // The token is saved before the job starts because register reads it back from
        // preferences.
        repository.getSp().edit().putString("token", token).putLong("update_token_time", System.currentTimeMillis()).apply();
        // Registers when the token changed or when no client id is stored yet, so saving the same
        // token again retries a register that got no id.
        if (!token.equals(old) || TextUtils.isEmpty(repository.getClientId())) {
            Bundle bundle = new Bundle();
            bundle.putString("service_type", "register");
            ServiceUtils.startTargetIntentService(AppContextProvider.getContext(), bundle);
        }
    }
}
