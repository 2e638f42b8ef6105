/*
 * Displays one NotificationInfo and is run on the main thread from PushHandler.postNotification. A
 * pop_up subtype launches BlockUpNotificationActivity with the info as an extra. Any other subtype
 * builds a custom RemoteViews notification that opens SplashActivity with the url, then records it
 * in prefs, fires the listener and reports analytics. Both paths bump the badge through
 * PushHandler.updateBadgeCount, and every run ends by queuing a HistoryInsertTask. It reads and
 * writes PushHandler's isRtl, rtlResolved and checksum fields.
 */
package com.fentedex.news.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.fentedex.news.App;
import com.fentedex.news.activity.SplashActivity;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.fcm.appops.AppOpsUtils;
import com.fentedex.news.fcm.appops.BadgeManager;
import com.fentedex.news.util2.DeviceUtils;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.RtlUtils;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.transsnet.news.more.common.R;

final class NotificationShowTask implements Runnable {
    private final PushHandler handler;
    private final NotificationInfo info;

    NotificationShowTask(PushHandler handler, NotificationInfo info) {
        super();
        this.handler = handler;
        this.info = info;
    }

    @Override
    public final void run() {
        PushHandler pushHandler = this.handler;
        NotificationInfo nfo = this.info;
        // On Xiaomi devices without background-start permission the subtype is cleared, so a
        // pop_up push falls back to a regular notification.
        if(DeviceUtils.isXiaomi() && !AppOpsUtils.isBackgroundStartAllowed(App.instance)) {
            nfo.subType = null;
        }

        if(TextUtils.equals(nfo.subType, "pop_up")) {
            // A failure to start the activity is ignored, and the badge is still bumped.
            try {
                Intent intent = new Intent(App.instance, BlockUpNotificationActivity.class);
                intent.putExtra("notification_info", nfo);
                intent.addFlags(268435456);
                intent.addFlags(8388608);
                App.instance.startActivity(intent);
            }
            catch(Exception ignored) {
            }

            PushHandler.updateBadgeCount(nfo);
        }
        else {
            int notificationId = 0;
            NotificationManager mService = (NotificationManager)App.instance.getSystemService("notification");
            Intent intent = new Intent(App.instance, SplashActivity.class);
            intent.putExtra("url", nfo.url);
            if(nfo.msgId > 0) {
                intent.putExtra("transsionMsgId", nfo.msgId);
            }

            intent.addFlags(268468224);
            PendingIntent pendingIntent = null;
            pushHandler.checksum.update((nfo.articleId + "-" + nfo.url).getBytes());
            // Truncating the current millis to int gives a fresh value on each push. It serves as
            // the PendingIntent request code, the group key and the notification id, so each push
            // becomes its own notification with its own PendingIntent instead of replacing the
            // last one. Two pushes in the same millisecond would share one value.
            notificationId = (int)System.currentTimeMillis();
            pendingIntent = PendingIntent.getActivity(App.instance, notificationId, intent, 1073741824);
            // Channels exist only from API 26. Creating the same channel id again on each push is
            // allowed by the platform and keeps a single channel.
            if(Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel("PUSH_NOTIFICATION", "africanews", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("more.push");
                channel.setShowBadge(true);
                if(mService != null) {
                    mService.createNotificationChannel(channel);
                }
            }

            boolean hasImg = !TextUtils.isEmpty(nfo.picUrl);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(App.instance, "PUSH_NOTIFICATION");
            // The locale direction is used until a reply push sets rtlResolved; from then on isRtl
            // keeps whatever PushMessageTask last derived from a reply's productId.
            if(!pushHandler.rtlResolved) {
                pushHandler.isRtl = RtlUtils.isRtl(App.instance);
            }

            // The layout depends on whether there is an image and on the text direction; for
            // example, an empty picUrl with isRtl true picks push_custom_no_image_view_rtl.
            RemoteViews remoteViews = new RemoteViews(App.instance.getPackageName(), hasImg ? (pushHandler.isRtl ? R.layout.push_custom_has_image_view_rtl : R.layout.push_custom_has_image_view) : (pushHandler.isRtl ? R.layout.push_custom_no_image_view_rtl : R.layout.push_custom_no_image_view));
            // Both views show the title in bold, followed by ": " and the body.
            remoteViews.setTextViewText(R.id.tv_notification_content, PushHandler.buildBoldTitle(nfo.title, nfo.body));
            RemoteViews bigRemoteView = new RemoteViews(App.instance.getPackageName(), pushHandler.isRtl ? R.layout.push_custom_big_view_rtl : R.layout.push_custom_big_view);
            bigRemoteView.setTextViewText(R.id.push_content, PushHandler.buildBoldTitle(nfo.title, nfo.body));
            // The shown number is one above the current badge count because updateBadgeCount only
            // runs after notify below.
            mBuilder.setSmallIcon(R.drawable.group_2_copy_4).setContentText("").setContentIntent(pendingIntent).setContent(remoteViews).setCustomContentView(remoteViews).setPriority(2).setGroupSummary(false).setGroup(String.valueOf(notificationId)).setVisibility(1).setShowWhen(false).setAutoCancel(true).setNumber(BadgeManager.getBadgeCount() + 1).setVibrate(new long[0]);
            mBuilder.setCustomBigContentView(bigRemoteView);
            if(hasImg) {
                // Each view is handed to the image loader with the same notification id and a
                // notification built from the builder at this point.
                ImageLoadUtils.loadNotificationImage(App.instance, nfo.picUrl, remoteViews, notificationId, mBuilder.build());
                ImageLoadUtils.loadNotificationImage(App.instance, nfo.picUrl, bigRemoteView, notificationId, mBuilder.build());
                bigRemoteView.setViewVisibility(R.id.app_icon, 0);
                // The four media types get a dark overlay, duration text and a play or listen
                // icon; listening uses the audio icons.
                if(TextUtils.equals(nfo.type, "vskit") || TextUtils.equals(nfo.type, "video") || TextUtils.equals(nfo.type, "youtube") || TextUtils.equals(nfo.type, "listening")) {
                    boolean isListening = TextUtils.equals(nfo.type, "listening");
                    remoteViews.setViewVisibility(R.id.tv_video_duration, 0);
                    remoteViews.setTextViewText(R.id.tv_video_duration, nfo.duration);
                    remoteViews.setImageViewResource(R.id.iv_icon_video, isListening ? R.drawable.ic_audio_white : R.drawable.ic_video_white);
                    remoteViews.setViewVisibility(R.id.iv_icon_video, 0);
                    remoteViews.setViewVisibility(R.id.view_dark, 0);
                    bigRemoteView.setViewVisibility(R.id.tv_video_duration, 0);
                    bigRemoteView.setTextViewText(R.id.tv_video_duration, nfo.duration);
                    bigRemoteView.setImageViewResource(R.id.iv_icon_video, isListening ? R.drawable.icons_listen_btn : R.drawable.icons_video);
                    bigRemoteView.setViewVisibility(R.id.iv_icon_video, 0);
                    bigRemoteView.setViewVisibility(R.id.view_dark, 0);
                }
                else {
                    remoteViews.setViewVisibility(R.id.tv_video_duration, 8);
                    remoteViews.setViewVisibility(R.id.iv_icon_video, 8);
                    bigRemoteView.setViewVisibility(R.id.tv_video_duration, 8);
                    bigRemoteView.setViewVisibility(R.id.iv_icon_video, 8);
                }
            }
            else {
                // Without an image, the big view shows a fixed drawable and hides the app icon and
                // the media overlay.
                bigRemoteView.setImageViewResource(R.id.push_image, R.drawable.ic_invalid_name);
                bigRemoteView.setViewVisibility(R.id.app_icon, 8);
                bigRemoteView.setViewVisibility(R.id.tv_video_duration, 8);
                bigRemoteView.setViewVisibility(R.id.iv_icon_video, 8);
            }

            Notification notification = mBuilder.build();
            NotificationManagerCompat.from(App.instance).notify(notificationId, notification);
            // Records in the main prefs that at least one notification has been shown.
            SharedPrefsProvider.getMainPrefs().edit().putBoolean("sp_key_notification_showed", true).apply();
            // Reply notifications do not fire the listener; every other type does.
            if(pushHandler.listener != null && !TextUtils.equals(nfo.type, "reply")) {
                pushHandler.listener.onDone();
            }

            PushHandler.updateBadgeCount(nfo);
            // Only five types are reported here: article and listening with source type "0", and
            // the three video types with "1". football_match, live, specialCoverage and reply
            // report nothing.
            if(TextUtils.equals(nfo.type, "article")) {
                AnalyticsReporter.reportNewsEvent(nfo.url, "0", "01", "refer_push_news");
            }
            else if(TextUtils.equals(nfo.type, "vskit")) {
                AnalyticsReporter.reportNewsEvent(nfo.url, "1", "01", "refer_push_vskit");
            }
            else if(TextUtils.equals(nfo.type, "youtube")) {
                AnalyticsReporter.reportNewsEvent(nfo.url, "1", "01", "refer_push_youtube");
            }
            else if(TextUtils.equals(nfo.type, "video")) {
                AnalyticsReporter.reportNewsEvent(nfo.url, "1", "01", "refer_push_video");
            }
            else if(TextUtils.equals(nfo.type, "listening")) {
                AnalyticsReporter.reportNewsEvent(nfo.url, "0", "01", "refer_push_listening");
            }
        }

        // Queued for every push, pop-up or not; HistoryInsertTask itself skips types it cannot
        // map, such as reply.
        ThreadUtils.postToDaemon(new HistoryInsertTask(nfo));
    }
}
