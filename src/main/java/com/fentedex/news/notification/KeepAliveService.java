/*
 * Keeps an ongoing news notification with id 102 alive from a foreground service, rotating through
 * a queue of fetched articles. onStartCommand initialises state when the operator id changes or
 * the system restarts the service with a null intent: it registers actionReceiver, arms a wake-up
 * alarm, schedules NoInternetPushTask and fetches articles. The alarm re-arms itself every 20
 * minutes through timer_action, and refresh and detail taps arrive as broadcasts; these reach
 * ServiceHandler, which dequeues the next article or triggers a fetch. Fetch results land in the
 * shared articles list via ArticleListCallback, and showArticleNotification renders into the
 * single shared RemoteViews.
 */
package com.fentedex.news.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.App;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.fcm.NotificationInfo;
import com.fentedex.news.fcm.PushHandler;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.fentedex.news.util2.DeviceUtils;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.widget.base.exposure.LimitedLinkedMap;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.transsnet.news.more.common.R;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class KeepAliveService extends Service {
    /**
     * Article ids already reported as received; being static, an article is reported once across
     * service restarts within the same process. It is constructed with a limit of 200 entries.
     */
    private static LimitedLinkedMap<String, String> reportedArticles = new LimitedLinkedMap<>(200);
    AlarmManager alarmManager;
    RemoteViews notificationViews;
    NotificationManager notificationManager;
    /**
     * Elapsed-realtime stamp of the last fetch attempt, set when the request starts rather than
     * when it succeeds; MSG_SHOW_LIST compares against it for its 4-hour gate.
     */
    long lastFetchTime = 0;
    /**
     * Operator id the current setup was made for; starting at "none" means the first start
     * re-initialises unless the operator id is also "none".
     */
    private String previousConfig = "none";
    /**
     * Handles the four broadcasts registered in onStartCommand; it runs on the main thread, as
     * does ServiceHandler, so the shared fields are not touched concurrently by these two.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Handled even before the service owns the notification, since it only hands a
            // preloaded article to the push pipeline.
            if ("no_internet_push_action".equals(action)) {
                KeepAliveService.showFirstNotification();
                return;
            }
            // Refresh and detail actions only make sense once the service owns the ongoing
            // notification; the timer action always runs so the alarm keeps being re-armed.
            if (action == null || !isForeground && !"timer_action".equals(action)) {
                return;
            }
            switch (action) {
                case "refresh_action":
                    // Taps within 500 ms of the previous accepted tap are dropped; the absolute
                    // value also tolerates a wall clock moved backwards.
                    if (Math.abs(System.currentTimeMillis() - lastRefreshClick) < 500) {
                        return;
                    }
                    lastRefreshClick = System.currentTimeMillis();
                    // Shows the loading icon and removes the click target so repeated taps do
                    // nothing until showArticleNotification restores both.
                    notificationViews.setImageViewResource(R.id.refresh_icon, R.drawable.notification_refresh_loading);
                    notificationViews.setOnClickPendingIntent(R.id.refresh_icon, null);
                    Notification notification = buildNotification();
                    if (notificationManager != null) {
                        notificationManager.notify(102, notification);
                    }
                    // Clearing queued requests first means one accepted tap advances the
                    // notification once.
                    handler.removeMessages(MSG_SHOW_NOTIFICATION);
                    handler.sendEmptyMessage(MSG_SHOW_NOTIFICATION);
                    break;
                case "detail_action":
                    // Advances the ongoing notification to the next article in addition to opening
                    // the tapped one.
                    handler.sendEmptyMessage(MSG_SHOW_NOTIFICATION);
                    String newsId = intent.getStringExtra("news_id");
                    Intent intentMainActivity = new Intent(KeepAliveService.this, MainActivity.class);
                    // NEW_TASK is needed because the activity is started from a service context,
                    // not from an activity.
                    intentMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    Uri uri = new Uri.Builder()
                            .scheme("morebuzz")
                            .authority("news_article_detail")
                            .appendQueryParameter("id", newsId)
                            .build();
                    intentMainActivity.setData(uri);
                    ReportEvent.ReportEventBuilder eventBuilder = new ReportEvent.ReportEventBuilder();
                    eventBuilder.itemId = newsId;
                    eventBuilder.sourceType = "0";
                    eventBuilder.action = "action_push_click";
                    eventBuilder.referrer = "referrer_push_ongoing";
                    AnalyticsReporter.reportEvent(eventBuilder.build());
                    // Collapses the notification shade so the opened article is visible.
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    KeepAliveService.this.startActivity(intentMainActivity);
                    break;
                case "timer_action":
                    // MSG_SHOW_LIST only fetches after 4 hours, so most ticks do nothing beyond
                    // re-arming below.
                    handler.sendEmptyMessage(MSG_SHOW_LIST);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Exact alarms fire once, so each tick schedules the next one 20 minutes
                        // (1,200,000 ms) ahead.
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() + 20 * 60 * 1000L, alarmIntent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() + 20 * 60 * 1000L, alarmIntent);
                    }
                    break;
            }
        }
    };
    /**
     * Position in articles chosen by the 10-minute rotation in onStartCommand; -1 until the first
     * pick.
     */
    private int currentIndex = -1;
    private static final int MSG_SHOW_NOTIFICATION = 11;
    private static final int MSG_SHOW_LIST = 12;
    // Context.RECEIVER_NOT_EXPORTED, available from API 33.
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;
    /**
     * Wall-clock time of the last accepted refresh tap, used for the 500 ms debounce.
     */
    private long lastRefreshClick = 0;
    private Handler handler;
    /**
     * Queue of displayable articles; fetch results are prepended and MSG_SHOW_NOTIFICATION removes
     * from the head. It is package-visible for ArticleListCallback and ServiceHandler.
     */
    ArrayList<ListArticle> articles = new ArrayList<>();
    private PendingIntent alarmIntent;
    /**
     * Wall-clock time of the last rotation pick in onStartCommand; starting at 0 makes the first
     * eligible start always pick.
     */
    private long lastNotifyTime;
    /**
     * True once startForeground has been called; later renders use notify with the same id
     * instead, and while false the receiver ignores refresh and detail taps.
     */
    boolean isForeground;

    public KeepAliveService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; a bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // The single RemoteViews reused for every render; the receiver and showArticleNotification
        // both modify this one instance.
        notificationViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Parsed as (intent with path_code 3) or (saved country is "none"); either returns before
        // any setup.
        if (intent != null && 3 == intent.getIntExtra("path_code", -1)
                || "none".equals(CountryManager.getSavedCountryCode())) {
            // 国家选择未完成的时候，不在继续
            return START_STICKY;
        }
        // Below API 23 nothing is set up at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return START_STICKY;
        }
        // A null intent means the system restarted the sticky service, so state from the earlier
        // instance must be rebuilt.
        if (!previousConfig.equals(CountryManager.getOperatorId()) || intent == null) {
            // Tears down the current notification so the new setup starts from an empty queue and
            // a non-foreground state.
            articles.clear();
            if (isForeground) {
                if (notificationManager != null) {
                    notificationManager.cancel(102);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stopForeground(STOP_FOREGROUND_REMOVE);
                } else {
                    stopForeground(true);
                }
                isForeground = false;
            }
            previousConfig = CountryManager.getOperatorId();
            // Created on the main thread, so its messages are handled there alongside the
            // receiver.
            handler = new ServiceHandler(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("refresh_action");
            intentFilter.addAction("detail_action");
            intentFilter.addAction("timer_action");
            intentFilter.addAction("no_internet_push_action");
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(actionReceiver, intentFilter, FLAG_RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(actionReceiver, intentFilter);
            }
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent1 = new Intent();
            intent1.setPackage(getPackageName());
            intent1.setAction("timer_action");
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
            // re-initialisation, so a new alarm replaces the pending one instead of adding a
            // second.
            alarmIntent = PendingIntent.getBroadcast(this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Fires immediately; the receiver's timer_action case then keeps re-arming every
                // 20 minutes.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime(), alarmIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime(), alarmIntent);
            } else {
                // Before KitKat a repeating alarm provides the 20-minute cadence, since the
                // receiver re-arms only on KitKat and later.
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime(), 20 * 60 * 1000L, alarmIntent);
            }
            // Runs 3 s later on the main thread; the task reads alarmManager, which is assigned
            // just above.
            ThreadUtils.postToMainDelayed(new NoInternetPushTask(this), 3000);
            // true makes the callback show the queue head as soon as the first batch arrives.
            fetchArticles(true);
        } else if (!articles.isEmpty()) {
            boolean activeNotification;
            // Unless path_code is 2, a start while notification 102 is still visible does nothing;
            // with path_code 2 the notification is treated as present, so only the 10-minute
            // rotation can redraw it.
            if (2 != intent.getIntExtra("path_code", -1)) {
                activeNotification = hasActiveNotification();
                if (activeNotification) {
                    return START_STICKY;
                }
            } else {
                activeNotification = true;
            }
            try {
                // Example with 5 articles: the first pick is a random index 0 to 4; later picks
                // step on, wrapping as (4 + 1) % 5 = 0. Within 10 minutes of the last pick, an
                // absent notification is redrawn with the same article.
                if (System.currentTimeMillis() - lastNotifyTime > 10 * 60 * 1000) {
                    // Reach the max cycle (10 mins), let's pop a new one.
                    if (articles.size() > 0) {
                        if (currentIndex == -1) {
                            currentIndex = new Random().nextInt(articles.size());
                        } else {
                            currentIndex++;
                            currentIndex = currentIndex % articles.size();
                        }
                        showArticleNotification(articles.get(currentIndex), false);
                        lastNotifyTime = System.currentTimeMillis();
                    }
                } else if (!activeNotification && currentIndex != -1) {
                    showArticleNotification(articles.get(currentIndex), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return START_STICKY;
    }

    /**
     * Returns the broadcast for the notification body (0, carrying the article id) or the refresh
     * button (1); other codes yield null. Distinct request codes keep the two PendingIntents
     * separate, and FLAG_UPDATE_CURRENT replaces the stored news_id extra with each render's
     * article.
     */
    private PendingIntent createActionIntent(int requestCode, ListArticle article) {
        PendingIntent result = null;
        Intent intent;
        switch (requestCode) {
            case 1:
                intent = new Intent("refresh_action");
                intent.setPackage(getPackageName());
                result = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 0:
                intent = new Intent("detail_action");
                intent.setPackage(getPackageName());
                if (article != null) {
                    intent.putExtra("news_id", article.id);
                }
                result = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
        }
        return result;
    }

    /**
     * Looks for id 102 among this app's active notifications; before API 23 or on any exception it
     * reports false, which lets onStartCommand redraw.
     */
    private boolean hasActiveNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        StatusBarNotification[] notifications = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && manager != null) {
                notifications = manager.getActiveNotifications();
            }
        } catch (Exception e) {
            return false;
        }
        if (notifications != null && notifications.length > 0) {
            for (StatusBarNotification notification : notifications) {
                if (102 == notification.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(actionReceiver);
            articles.clear();
            isForeground = false;
        } catch (IllegalArgumentException e) {
            // Do nothing.
        }
    }

    /**
     * Builds a fresh Notification around the shared RemoteViews and registers the channel on each
     * call; registering an existing channel id again is permitted. setOnlyAlertOnce keeps re-posts
     * under id 102 from alerting again.
     */
    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel("more_news", TextFormatter.getFormattedString(this, R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setBypassDnd(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                notificationChannel.enableVibration(false);
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        Notification notification = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.instance, "more_news");
        builder.setSmallIcon(R.drawable.group_2_copy_4)
                .setCustomContentView(notificationViews)
                .setChannelId("more_news")
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setColorized(true)
                .setOnlyAlertOnce(true)
                .setVibrate(new long[]{0})
                .setPriority(NotificationCompat.PRIORITY_MAX);
        if (DeviceUtils.isSamsung()) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT));
        }
        notification = builder.build();
        return notification;
    }

    /**
     * Renders an article into the shared RemoteViews and posts it as notification 102, entering
     * the foreground on the first call. actual controls whether a received event is reported; a
     * null article keeps the previous text and image but still re-binds the click targets and
     * re-posts.
     */
    final void showArticleNotification(ListArticle article, boolean actual) {
        // Restores the refresh icon that refresh_action swapped to its loading state.
        notificationViews.setImageViewResource(R.id.refresh_icon, R.drawable.notification_refresh);
        notificationViews.setOnClickPendingIntent(R.id.ll_root, createActionIntent(0, article));
        notificationViews.setOnClickPendingIntent(R.id.refresh_icon, createActionIntent(1, article));
        if (article != null) {
            notificationViews.setTextViewText(com.facebook.R.id.title, article.title);
            notificationViews.setTextViewText(android.support.design.R.id.content, article.body);
            // Reports each article id at most once while it stays in reportedArticles.
            if (actual && reportedArticles.get(article.id) == null) {
                ReportEvent.ReportEventBuilder eventBuilder = new ReportEvent.ReportEventBuilder();
                eventBuilder.itemId = article.id;
                eventBuilder.sourceType = "0";
                eventBuilder.action = "action_push_received";
                eventBuilder.referrer = "referrer_push_ongoing";
                AnalyticsReporter.reportEvent(eventBuilder.build());
                reportedArticles.put(article.id, article.id);
            }
        }

        // Built before the image loads; the image callback re-posts this same notification after
        // updating the views.
        final Notification notification = buildNotification();
        if (article != null) {
            // Articles queued from fetchArticles passed its filter, so this first image URL exists
            // for them.
            final String imgUrl = article.imgUrls.get(0);
            if (!TextUtils.isEmpty(imgUrl)) {
                // Requests the bitmap scaled to 96 by 64 dp for the notification's image slot.
                Glide.with(this)
                        .asBitmap()
                        .override(DimenUtils.dpToPx(App.instance, 96),
                                DimenUtils.dpToPx(App.instance, 64))
                        .load(imgUrl)
                        .error(R.drawable.notification_ic_default)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition
                                    <? super Bitmap> transition) {
                                // Skipped once the service has left the foreground, so a late
                                // image does not re-post a removed notification.
                                if (isForeground) {
                                    if (notificationViews != null) {
                                        notificationViews.setImageViewBitmap(R.id.news_icon, resource);
                                    }
                                    if (notificationManager != null) {
                                        notificationManager.notify(102, notification);
                                    }
                                }
                            }
                        });
            }
        }
        // The first render promotes the service with startForeground; later renders replace it by
        // notifying the same id.
        if (!isForeground) {
            startForeground(102, notification);
            isForeground = true;
        } else {
            if (notificationManager != null) {
                notificationManager.notify(102, notification);
            }
        }

    }

    /**
     * Requests the notification article list and hands the filtered result to ArticleListCallback,
     * passing actual as its showFirst. Any bizCode other than 10000 throws inside doOnNext,
     * turning the result into an error that the callback receives with a null list.
     */
    @SuppressLint("CheckResult")
    private void fetchArticles(final boolean actual) {
        // Stamped before the request, so a failed request still delays the next MSG_SHOW_LIST
        // fetch by 4 hours.
        lastFetchTime = SystemClock.elapsedRealtime();
        // Always reload new articles.
        ApiFactory.createService(ApiService.class)
                .getListArticle("for_you", "notification", null, null)
                .compose((ObservableTransformer<BaseResponse<List<ListArticle>>, BaseResponse<List<ListArticle>>>) IoMainTransformer.INSTANCE)
                .doOnNext(response -> {
                    if (response.bizCode != 10000) {
                        throw new RuntimeException("code err");
                    }
                })
                .flatMap(response -> Observable.fromIterable(response.data))
                .filter(article -> {
                    boolean invalidTitle = TextUtils.isEmpty(article.title);
                    boolean invalidId = TextUtils.isEmpty(article.id);
                    boolean invalidImage = article.imgUrls == null || article.imgUrls.size() == 0
                            || TextUtils.isEmpty(article.imgUrls.get(0));
                    boolean invalidStyle = article.showStyle < 0
                            || article.showStyle > 3;
                    return !invalidTitle
                            && !invalidId
                            && !invalidImage
                            && !invalidStyle;
                })
                .toList()
                .subscribe(new ArticleListCallback(this, actual));
    }

    /**
     * Acts only while sp_key_notification_showed is false, picking a random preloaded article and
     * handing it to PushHandler; a null or empty preload list does nothing.
     */
    static void showFirstNotification() {
        if (!SharedPrefsProvider.getMainPrefs().getBoolean("sp_key_notification_showed", false)) {
            // Pick one article from preloaded data.
            List<ListArticle> articleList = RemoteConfigManager.loadPreLoadNews();
            if (articleList != null && articleList.size() > 0) {
                ListArticle article = articleList.get(new Random().nextInt(articleList.size()));
                PushHandler.InstanceHolder.getInstance().handleNotification(NotificationInfo.fromArticle(article));
            }
        }
    }

    /**
     * Holds the service weakly so queued messages do not keep a destroyed service reachable;
     * messages arriving after it is collected are dropped.
     */
    private static final class ServiceHandler extends Handler {

        WeakReference<KeepAliveService> serviceRef;

        ServiceHandler(KeepAliveService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (serviceRef == null || serviceRef.get() == null) {
                return;
            }
            KeepAliveService service = serviceRef.get();
            switch (msg.what) {
                case MSG_SHOW_NOTIFICATION:
                    // Drops further pending copies so a burst of requests advances only once.
                    removeMessages(MSG_SHOW_NOTIFICATION);
                    // Example: with 3 queued articles the head is removed and shown, leaving 2, so
                    // a background fetch with showFirst false refills the queue. With 2 or fewer,
                    // nothing is shown until a fetch with showFirst true returns and shows the new
                    // head.
                    if (service.articles.size() > 2) {
                        service.showArticleNotification(service.articles.remove(0), true);
                        if (service.articles.size() <= 2) {
                            // Ignore the first one, cause it's just shown.
                            service.fetchArticles(false);
                        }
                    } else {
                        service.fetchArticles(true);
                    }
                    break;
                case MSG_SHOW_LIST:
                    long currentTime = SystemClock.elapsedRealtime();
                    // With the 20-minute timer, a fetch happens on the first tick at least 4 hours
                    // (14,400,000 ms) after the last fetch attempt.
                    if (Math.abs(currentTime - service.lastFetchTime) >= 4 * 60 * 60 * 1000) {
                        // Request the list if at least 4 hours interval.
                        service.fetchArticles(true);
                    }
                    break;
            }
        }
    }

}
