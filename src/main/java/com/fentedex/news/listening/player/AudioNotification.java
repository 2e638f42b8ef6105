/*
 * Shows an ongoing notification for the listening player and keeps it up to date. It has next,
 * play/pause and close buttons drawn from cached tinted bitmaps, and a cover image that Glide
 * loads asynchronously. Each button tap sends a broadcast to this package, and the inner receiver,
 * registered in the constructor, turns it into a player call. start() builds and posts the
 * notification. The first call since a stop also hands the notification to the callback and
 * subscribes to PositionEvent on the bus; StateConsumer then writes playbackState and calls
 * start() again. stop() cancels the notification and disposes that subscription. playbackState,
 * lastState and nextPending are shared by the receiver, the listeners and the button logic.
 */
package com.fentedex.news.listening.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.PlayerListener;
import com.fentedex.news.listening.PositionEvent;
import com.fentedex.news.listening.activity.PodcastDetailActivity;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.listening.util.ViewTextColorUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.SubscribeOnTransformer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.transsnet.news.more.common.R;

import io.reactivex.disposables.Disposable;

import java.util.List;

@SuppressWarnings("JavaDoc")
@SuppressLint({"RestrictedApi", "NewApi"})
public class AudioNotification {
    private static final String TAG = "b";

    private static final String NEWS_PLAYER_PLAY = "com.fentedex.news.exoplayer.play";
    private static final String NEWS_PLAYER_STOP = "com.fentedex.news.exoplayer.stop";
    private static final String NEWS_PLAYER_NEXT = "com.fentedex.news.exoplayer.next";
    private static final String NEWS_PLAYER_PAUSE = "com.fentedex.news.exoplayer.pause";
    private static final String NEWS_PLAYER_LOAD = "com.fentedex.news.exoplayer.load";
    private static final String NEWS_ENTER_NEWS_DETAIL = "com.fentedex.news.enter.news.detail";
    private static final String NEWS_PLAYER_ERROR = "com.fentedex.news.exoplayer.error";

    /**
     * Value of Context.RECEIVER_NOT_EXPORTED (API 33).
     */
    private static final int RECEIVER_NOT_EXPORTED = 0x4;

    /**
     * Interface for notification presenter.
     */
    public interface NotificationInfoProvider {

        /**
         * Sent as the NEWS_ID extra of the content intent. The receiver drops the tap when this is
         * empty or null.
         */
        @Nullable
        String getNewsId();
        /**
         * Used as the summary text on every rebuild.
         */
        String getTitle();

        /**
         * When this is null or empty, the default cover drawable stays and no Glide load starts.
         */
        @Nullable
        String getCoverUrl();
    }

    /**
     * Interface for notification callback.
     */
    public interface NotificationCallback {

        /**
         * Callback of notification.
         *
         * @param notificationId notification id.
         * @param notification   notification.
         */
        void onNotify(int notificationId, Notification notification);

        /**
         * stop() calls this after cancelling, and only when a notification had been shown.
         */
        void onStopped();
    }

    // Handles the button broadcasts, the content-intent tap and the system audio-becoming-noisy
    // broadcast. Each action is mapped to player calls, with guards based on playbackState.
    final class ActionReceiver extends BroadcastReceiver {

        /**
         * Holds the time of the last accepted broadcast. It is shared by all actions, so a tap on
         * any button within 300 ms of another tap is dropped.
         */
        private long lastActionTime;

        @Override
        public final void onReceive(Context context, Intent intent) {
            // ignore repeated clicks within 300ms
            if (System.currentTimeMillis() - lastActionTime < 300) {
                return;
            }
            // The time is stamped before the null-action check, so even an intent with no action
            // opens a new 300 ms window.
            lastActionTime = System.currentTimeMillis();
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case NEWS_PLAYER_NEXT:
                    // Skipping is blocked in states 2 and 3. nextPending makes StateConsumer turn
                    // a following state 2 into 3, so the next button is then drawn tinted (type
                    // 5).
                    if (player != null && playbackState != 3 && playbackState != 2) {
                        nextPending = true;
                        player.skipToNext();
                    }
                    break;
                case NEWS_PLAYER_PLAY:
                    // Resume and pause are both ignored in states 2, 3 and 6.
                    if (player != null && playbackState != 3 && playbackState != 2 && playbackState != 6) {
                        player.resume();
                    }
                    break;
                // Headphone unplugging falls through to the pause branch.
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                case NEWS_PLAYER_PAUSE:
                    if (player != null && playbackState != 3 && playbackState != 2 && playbackState != 6) {
                        player.pause();
                    }
                    break;
                case NEWS_PLAYER_STOP:
                    // State 5 is set before anything else, so a pending cover load and later
                    // builds skip posting while the service is unbound and the notification is
                    // removed.
                    playbackState = 5;
                    PlayerServiceManager.getInstance().unbind();
                    stop();
                    break;
                case NEWS_PLAYER_ERROR:
                    if (player != null) {
                        // The playlist is prepared again, then the player seeks to the matched
                        // index, then resumes.
                        player.preparePlaylist();
                        // Finds the index of the playlist entry whose id matches the last
                        // error id; falls back to 0 when none matches.
                        String currentMediaPath = player.getLastErrorId();
                        int repeatMode = 0;
                        List<ListArticle> articleList = player.getPlaylist();
                        for(int i = 0; i < articleList.size(); i++) {
                            ListArticle listArticle = articleList.get(i);
                            if (listArticle != null && TextUtils.equals(currentMediaPath, listArticle.id)) {
                                repeatMode = i;
                                break;
                            }
                        }
                        player.seekToItem(repeatMode);
                        player.resume();
                    }
                    break;

                case NEWS_ENTER_NEWS_DETAIL:
                    // The id comes from the content intent built in buildPendingIntent. A missing
                    // or empty id does nothing.
                    final String newsId = intent.getStringExtra("NEWS_ID");
                    if (TextUtils.isEmpty(newsId)) {
                        break;
                    }
                    // If there is no player, or it has no audio title, the article opens through
                    // MainActivity with a deep-link URI; otherwise PodcastDetailActivity is
                    // launched.
                    if (PlayerServiceManager.getInstance().getPlayer() == null
                            || !PlayerServiceManager.getInstance().getPlayer().hasAudioTitle()) {
                        Intent intentToOpen = new Intent(context, MainActivity.class);
                        intentToOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Encoding keeps reserved characters from breaking the query; for example,
                        // an id "a b" becomes "a%20b".
                        intentToOpen.setData(Uri.parse("morebuzz://news_article_detail?id=" + Uri.encode(newsId)));
                        if (player != null) {
                            // 更新articleList
                            String statusText = player.getSourceId();
                            // The playlist is cached under the source id so the opened screen
                            // can look it up via play_list_name.
                            PlaylistCache.getInstance().putArticleList(statusText, player.getPlaylist());
                            Bundle bundle = new Bundle();
                            bundle.putString("play_list_name", statusText);
                            intentToOpen.putExtras(bundle);
                        }

                        context.startActivity(intentToOpen);
                        // Closes the notification shade so the opened screen is visible.
                        Intent it = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                        context.sendBroadcast(it);
                        break;
                    }

                    PodcastDetailActivity.launch(context, newsId);
                    break;

                default:
                    break;
            }
        }
    }

    // Two ExoPlayer events plant a value in lastState and rebuild the notification. The other
    // overrides do nothing.
    private final class PlayerEventListener implements Player.EventListener {

        public final void a() {
        }

        @Override
        public final void onTimelineChanged(Timeline timeline, int reason) {
        }

        @Override
        public final void onPositionDiscontinuity(int playbackState) {
            // The argument is ExoPlayer's discontinuity reason, whatever the parameter is called.
            // Setting lastState to 2 means that a build in state 3 shows button type 1, because
            // only a lastState of 0 selects type 3.
            if (playbackState == 0) {
                lastState = 2;
                start();
            }
        }

        public final void b() {
        }

        public final void c() {
        }

        public final void d() {
        }

        @Override
        public final void onPlayerError(ExoPlaybackException exception) {
            // As above, a lastState of 6 keeps a state-3 build from showing the tinted pause (type
            // 3).
            lastState = 6;
            start();
        }

        @Override
        public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        public final void e() {
        }

        @Override
        public final void onSeekProcessed() {
        }
    }

    // This fixed id is used by every notify and cancel, so each rebuild replaces the same
    // notification.
    static final int notificationId = "audio".hashCode();

    final NotificationManager notificationManager;

    Context context;

    private final String channelId;

    private final NotificationInfoProvider infoProvider;

    ActionReceiver receiver;

    public final Player.EventListener playerListener;

    public boolean ongoing;
    // The constructor starts it at 2. It is written by StateConsumer, the stop action and
    // NotificationStopListener, and read by the receiver guards, buildNotification and the cover
    // callback.
    public volatile int playbackState;
    private boolean colorized;

    @DrawableRes
    private int smallIcon;
    private int defaults;
    private int priority;
    private int badgeIconType;
    private int visibility;
    private int color;
    private int textColor;
    private int tintColor;

    // Set by a next tap. While it is true, StateConsumer maps an incoming state 2 to 3.
    volatile boolean nextPending;
    // Holds the state used by the previous build, or a value planted by the player listener. It is
    // -1 initially and after a stop.
    int lastState = -1;

    // Holds button bitmaps keyed by type 0 to 6. stop() clears it, so the next build redraws them.
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    private Disposable subscription;

    // Guards the one-time callback and bus subscription in start() and the teardown in stop().
    public boolean notificationShown;

    // When this fires, the notification is torn down and the receiver is unregistered.
    public PlayerListener stopListener = new NotificationStopListener(this);

    @Nullable
    public NotificationCallback listener;

    @Nullable
    public ListeningPlayer player;
    boolean receiverRegistered;

    // Registers the action receiver, then works out a text color that contrasts with the
    // platform's default notification layout by inflating that layout and reading its title color.
    private AudioNotification(Context context, String channelId, NotificationInfoProvider infoProvider) {
        // The application context is kept, so the stored context outlives any activity that was
        // passed in.
        this.context = context.getApplicationContext();
        this.channelId = channelId;
        this.infoProvider = infoProvider;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        playerListener = new PlayerEventListener();
        receiver = new ActionReceiver();

        IntentFilter filter = new IntentFilter();
        ongoing = true;
        colorized = true;
        color = 0;
        smallIcon = R.drawable.group_2_copy_4;
        defaults = 0;
        priority = NotificationCompat.PRIORITY_MAX;
        badgeIconType = NotificationCompat.BADGE_ICON_SMALL;
        visibility = NotificationCompat.VISIBILITY_PUBLIC;
        playbackState = 2;
        filter.addAction(NEWS_PLAYER_PLAY);
        filter.addAction(NEWS_PLAYER_STOP);
        filter.addAction(NEWS_PLAYER_NEXT);
        filter.addAction(NEWS_PLAYER_PAUSE);
        filter.addAction(NEWS_PLAYER_LOAD);
        filter.addAction(NEWS_ENTER_NEWS_DETAIL);
        filter.addAction(NEWS_PLAYER_ERROR);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // In a new instance the flag is always false, so registration always happens here;
        // NotificationStopListener later unregisters the receiver and resets the flag.
        if (!receiverRegistered) {
            // From API 33 the not-exported flag hides the receiver from other apps. The pending
            // intents reach it because setPackage targets this package.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            receiverRegistered = true;
        }

        // A default notification is built only so that its content view reveals the platform's
        // notification layout.
        Notification notification = new NotificationCompat.Builder(context, context.getString(R.string.app_name))
                .build();

        @SuppressLint("RestrictedApi") RemoteViews contentView = notification.contentView;
        // On N and later that content view can be null, so it is recreated through recoverBuilder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (notification.contentView != null) {
                contentView = notification.contentView;
            } else {
                contentView = Notification.Builder.recoverBuilder(context, notification).createContentView();
            }
        }
        // Black is assumed when no layout is available.
        int layoutColor = Color.BLACK;
        if (contentView != null) {
            int contentViewId = contentView.getLayoutId();
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(contentViewId, null, false);
            View subTitle = viewGroup.findViewById(android.R.id.title);
            if (subTitle != null) {
                layoutColor = ((TextView)subTitle).getCurrentTextColor();
            } else {
                layoutColor = ViewTextColorUtils.findTextColor(viewGroup);
            }
        }

        // Forces full alpha so the distance below compares opaque colors.
        layoutColor = layoutColor | 0xFF000000;
        // pick black or white text depending on the distance of the layout's text color from black.
        int diffRed = Color.red(0xFF000000) - Color.red(layoutColor);
        int diffGreen = Color.green(0xFF000000) - Color.green(layoutColor);
        int diffBlue = Color.blue(0xFF000000) - Color.blue(layoutColor);

        // Example: a layout color of #DEDEDE differs by 222 per channel, giving a distance of
        // about 384.5, which is not under 180, so textColor is white. For #444444 the distance is
        // about 117.8, so textColor is black.
        boolean showAsGrey = Math.sqrt(diffRed * diffRed + diffGreen * diffGreen + diffBlue * diffBlue) < 180;
        textColor = showAsGrey ? 0xFF000000 : 0xFFFFFFFF;
        tintColor = ContextCompat.getColor(context, R.color.notification_audio_tint_color);
    }

    // On O and later the channel must exist before anything is posted. It is created with id
    // "audio", default importance and no vibration.
    public static AudioNotification create(Context context, NotificationInfoProvider infoProvider) {
        String audio = "audio";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(audio, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0L});
            notificationManager.createNotificationChannel(channel);
        }

        return new AudioNotification(context, audio, infoProvider);
    }

    // Rebuilds the whole custom view on every call and picks button images and actions from
    // playbackState. It posts the notification unless the state is 5, and starts a cover load that
    // can post the same notification again later.
    public final Notification buildNotification() {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_custorm);
        remoteViews.setTextColor(R.id.notification_audio_player_summary_view, textColor);
        remoteViews.setTextViewText(R.id.notification_audio_player_summary_view, infoProvider.getTitle());
        String playAction;
        int btnType;
        // States -1, 1, 4, 5 and 6 show play (type 0) with the play action. State 0 shows pause
        // (type 2). State 2 shows tinted play (type 1) with the load action, which the receiver
        // ignores. State 3 shows tinted pause (type 3) only if the previous build was in state 0,
        // and otherwise type 1. Any other value shows type 0 with the error action.
        switch (playbackState) {
            case -1:
            case 1:
            case 4:
            case 5:
            case 6:
                playAction = NEWS_PLAYER_PLAY;
                btnType = 0;
                break;
            case 0:
                playAction = NEWS_PLAYER_PAUSE;
                btnType = 2;
                break;
            case 2:
                playAction = NEWS_PLAYER_LOAD;
                btnType = 1;
                break;
            case 3:
                if (lastState == 0) {
                    playAction = NEWS_PLAYER_LOAD;
                    btnType = 3;
                } else {
                    playAction = NEWS_PLAYER_LOAD;
                    btnType = 1;
                }
                break;
            default:
                playAction = NEWS_PLAYER_ERROR;
                btnType = 0;
                break;
        }

        // next button
        Bitmap bitmap = getButtonBitmap(playbackState == 3 ? 5 : 4);
        remoteViews.setImageViewBitmap(R.id.notification_audio_player_next_view, bitmap);
        remoteViews.setOnClickPendingIntent(R.id.notification_audio_player_next_view, buildPendingIntent(NEWS_PLAYER_NEXT, context));

        // play / pause button
        bitmap = getButtonBitmap(btnType);
        remoteViews.setImageViewBitmap(R.id.notification_audio_player_play_view, bitmap);
        remoteViews.setOnClickPendingIntent(R.id.notification_audio_player_play_view, buildPendingIntent(playAction, context));

        // close button
        bitmap = getButtonBitmap(6);
        remoteViews.setImageViewBitmap(R.id.notification_audio_player_close_view, bitmap);
        remoteViews.setOnClickPendingIntent(R.id.notification_audio_player_close_view, buildPendingIntent(NEWS_PLAYER_STOP, context));

        // Recorded only after the buttons are chosen, so the state-3 case above sees the previous
        // build's state.
        lastState = playbackState;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setBadgeIconType(badgeIconType)
                .setOngoing(ongoing)
                .setColor(color)
                .setColorized(colorized)
                .setSmallIcon(smallIcon)
                .setVisibility(visibility)
                .setPriority(priority)
                .setDefaults(defaults)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setContent(remoteViews)
                .setVibrate(new long[]{0L})
                .setShowWhen(false)
                .setUsesChronometer(false)
                .setContentIntent(buildPendingIntent(NEWS_ENTER_NEWS_DETAIL, context));
        Notification notification = builder.build();

        Context context = this.context;
        // The default cover is set first, so the immediate post below shows a placeholder until
        // Glide delivers the image.
        remoteViews.setImageViewResource(R.id.notification_audio_player_cover_view, R.drawable.notification_ic_default);
        String coverUrl = infoProvider.getCoverUrl();
        if (!TextUtils.isEmpty(coverUrl)) {
            Glide.with(context)
                    .asBitmap()
                    .apply(new RequestOptions().override(DimenUtils.dpToPx(context, 64))
                    .centerCrop())
                    .load(coverUrl)
                    .into(new CustomTarget() {
                        @Override
                        public final void onResourceReady(@NonNull Object o, @Nullable Transition transition) {
                            Bitmap bitmap = (Bitmap) o;
                            // A late result is dropped once the service has no player or the close
                            // action has set state 5, so a closed notification is not posted
                            // again.
                            if (PlayerServiceManager.getInstance().getPlayer() == null ||
                                    AudioNotification.this.playbackState == 5) {
                                return;
                            }

                            if (remoteViews != null) {
                                // A 21 dp mask is drawn over the cover's bottom-right corner
                                // before the notification is posted again.
                                Bitmap waterMaskBitmap = DimenUtils.drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.png_audio_water_mask), DimenUtils.dpToPx(context, 21), DimenUtils.dpToPx(context, 21));
                                bitmap = addWaterMask(bitmap, waterMaskBitmap);
                                remoteViews.setImageViewBitmap(com.transsnet.news.more.common.R.id.notification_audio_player_cover_view, bitmap);
                            }
                            if (notificationManager != null) {
                                notificationManager.notify(notificationId, notification);
                            }
                        }

                        @Override
                        public final void onLoadCleared(@Nullable Drawable drawable) {

                        }
                    });
        }
        // Posts right away. The cover callback may post again once the image arrives.
        if (notificationManager != null && AudioNotification.this.playbackState != 5) {
            notificationManager.notify(notificationId, notification);
        }

        return notification;
    }

    // Posts the current notification on every call. The first call since a stop also hands it to
    // the callback and subscribes to PositionEvent; that consumer calls back into this method.
    public final void start() {
        Notification notification = buildNotification();
        if (!notificationShown) {
            if (listener != null) {
                listener.onNotify(notificationId, notification);
            }
            subscription = RxBus.SingletonHolder.getInstance().toObservable(PositionEvent.class)
                    .compose(SubscribeOnTransformer.instance)
                    .subscribe(new StateConsumer(this));
            notificationShown = true;
        }
    }

    // Cancelling always happens. The callback, cache clearing and disposal run only if a
    // notification was shown. Any exception is caught and dropped.
    public final void stop() {
        try {
            notificationManager.cancel(notificationId);
            if (notificationShown) {
                if (listener != null) {
                    listener.onStopped();
                }
                notificationShown = false;
                bitmapCache.clear();

                RxBus.disposeDisposable(subscription);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // Every action uses request code 0 with FLAG_UPDATE_CURRENT. Intents with different actions
    // yield separate PendingIntents, and each rebuild replaces the NEWS_ID extra on the detail
    // intent.
    private PendingIntent buildPendingIntent(String action, Context context) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        if (NEWS_ENTER_NEWS_DETAIL.equals(action)) {
            intent.putExtra("NEWS_ID", infoProvider.getNewsId());
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 通知栏按钮图标，带缓存
     * @param type 0/1: play, 2/3: pause, 4/5: next, 6: close；1、3、5 使用 tintColor
     */
    private Bitmap getButtonBitmap(int type) {
        // 缓存
        Bitmap bitmap = bitmapCache.get(type, null);
        if (bitmap != null) {
            return bitmap;
        }
        int id = -1;
        int color = 0;
        switch (type) {
            case 0:
                id = R.drawable.svg_audio_player_normal_play;
                color = textColor;
                break;
            case 1:
                id = R.drawable.svg_audio_player_normal_play;
                color = tintColor;
                break;
            case 2:
                id = R.drawable.svg_audio_player_normal_pause;
                color = textColor;
                break;
            case 3:
                id = R.drawable.svg_audio_player_normal_pause;
                color = tintColor;
                break;
            case 4:
                id = R.drawable.svg_audio_player_normal_next;
                color = textColor;
                break;
            case  5:
                id = R.drawable.svg_audio_player_normal_next;
                color = tintColor;
                break;
            case 6:
                id = R.drawable.svg_audio_player_close;
                color = textColor;
                break;
            default:
                break;
        }
        // An unknown type returns null and nothing is cached.
        if (id == -1) {
            return null;
        }
        try {
            // The vector is drawn at 20 dp square; if the drawable can't be created, the bitmap
            // stays blank and is still cached.
            bitmap = Bitmap.createBitmap(DimenUtils.dpToPx(context, 20), DimenUtils.dpToPx(context, 20), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Resources resources = context.getResources();
            Drawable drawable = VectorDrawableCompat.create(resources, id, null);
            if (drawable != null) {
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
            if (color != 0) {
                Bitmap tint = null;
                if (bitmap != null) {
                    tint = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                    canvas = new Canvas(tint);
                    Paint paint = new Paint();
                    // SRC_IN keeps the icon's alpha and replaces its color, so every opaque pixel
                    // takes the chosen color.
                    paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                }
                bitmap = tint;
            }
            bitmapCache.put(type, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 在封面右下角绘制水印
     */
    private static Bitmap addWaterMask(Bitmap cover, Bitmap waterMask) {
        if (cover == null) {
            return null;
        }
        // The result is drawn into a new bitmap instead of the one Glide delivered.
        Bitmap result = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(cover, 0, 0, null);
        // The offsets line up the mask's bottom-right corner with the cover's. For example, a 192
        // px cover and a 63 px mask place the mask at (129, 129).
        canvas.drawBitmap(waterMask, cover.getWidth() - waterMask.getWidth(), cover.getHeight() - waterMask.getHeight(), null);
        canvas.save();
        canvas.restore();
        return result;
    }

}
