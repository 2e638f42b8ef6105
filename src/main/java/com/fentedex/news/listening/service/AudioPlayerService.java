/*
 * Plays a list of audio articles through one ExoPlayer instance inside a bound Android service,
 * caching downloaded audio on disk and keeping a foreground notification in step with playback.
 * Clients work through PlayerBinder, which is created on the first bind and holds the playlist,
 * the notification and the playback bookkeeping; the player itself is a static field shared by any
 * binder. Loading a list fills the playlist. For items whose audio has a title, the binder also
 * appends the author's further audios, taken from PlaylistCache or fetched with authorAudios,
 * while PlayerEventListener reacts to item changes, errors and state changes and pages more items
 * in. A self-rescheduling runnable on the shared main handler tracks position and duration in
 * seconds and sends analytics near the end of each item, and many binder methods assert that they
 * run on the main looper.
 */
package com.fentedex.news.listening.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.AuthorAudio;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.HistoryDao;
import com.fentedex.news.data.HistoryDb;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListHistory;
import com.fentedex.news.listening.KeyValueEvent;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.PlayerListener;
import com.fentedex.news.listening.player.AudioNotification;
import com.fentedex.news.listening.player.PlaylistCache;
import com.fentedex.news.listening.util.AudioUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.routing.ActivityForegroundTracker;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.RxBus;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.source.ShuffleOrder;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.transsnet.news.more.common.R;

import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Handles lifecycle only: onBind hands out the single PlayerBinder, onUnbind leaves the foreground
 * and stops the notification, and onDestroy clears the shared handler and posts the binder's
 * session cleanup; playback itself stays in PlayerBinder.
 */
public class AudioPlayerService extends Service {

    /**
     * Static so the binder, PlayerEventListener and the page consumers post to the same
     * main-thread queue; it carries the progress ticks and playlist-update callbacks, and
     * onDestroy or a pause in the READY state wipes every message on it.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayerBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Built on the first bind and reused for later ones, so clients share one playlist and
        // notification; the constructor asserts the main looper, which is where Android calls
        // onBind.
        if (binder == null) {
            binder = new PlayerBinder(this);
        }
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mainHandler) {
            // Clears pending progress ticks and playlist callbacks first; the cleanup task posted
            // just below is queued after this call, so it is not removed and still runs.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (binder != null) {
            new PlayerBinder.PlaybackSessionCleaner(binder).clean();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The superclass result is returned unchanged; nothing in this method touches the player
        // or the playlist.
        boolean result = super.onUnbind(intent);
        // Any exception from leaving the foreground or stopping the notification is printed and
        // swallowed, so unbinding still returns the superclass result.
        try {
            stopForeground(true);
            if (binder != null && binder.notificationManager != null) {
                binder.notificationManager.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Tags analytics events with whether an activity is in the foreground at report time; some
     * events below use it for sourceType as well as fromType.
     */
    static String getFromType() {
        return ActivityForegroundTracker.getInstance().isForeground ? "fg" : "bg";
    }

    /**
     * DataSource factory for the player: every source reads through a disk cache in the "audio"
     * folder of the app cache dir and otherwise fetches over HTTP via DefaultDataSourceFactory,
     * with the app's user agent and a bandwidth meter.
     */
    private static final class AudioCacheFactory implements com.google.android.exoplayer2.upstream.DataSource.Factory {
        /**
         * Static and created lazily on the first createDataSource, so all factories share one
         * SimpleCache; ExoPlayer refuses a second SimpleCache on the same folder.
         */
        private static com.google.android.exoplayer2.upstream.cache.SimpleCache cache;
        private final DefaultDataSourceFactory upstream;

        AudioCacheFactory() {
            String userAgent = Util.getUserAgent(App.getInstance(), App.getInstance().getString(R.string.app_name));
            com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
            upstream = new DefaultDataSourceFactory(App.getInstance(),
                bandwidthMeter, new com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
        }

        @Override
        public com.google.android.exoplayer2.upstream.DataSource createDataSource() {
            // The cache limit is 10 MiB (10,485,760 bytes), with the least recently used content
            // evicted first; an evictor is built on every call, but only the one passed with the
            // first SimpleCache takes effect.
            long MAX_SIZE_BYTES = 10 * 1024 * 1024;
            com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor evictor = new com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor(MAX_SIZE_BYTES);

            if (null == cache) {
                cache = new com.google.android.exoplayer2.upstream.cache.SimpleCache(new File(App.getInstance().getCacheDir(),
                    "audio"), evictor);
            }
            // Reads cached spans with FileDataSource, fetches the rest from upstream and writes it
            // back through a CacheDataSink that splits cache files at 5 MiB; flags are 0 and there
            // is no event listener.
            return new com.google.android.exoplayer2.upstream.cache.CacheDataSource(cache, upstream.createDataSource(), new com.google.android.exoplayer2.upstream.FileDataSource(), new com.google.android.exoplayer2.upstream.cache.CacheDataSink(cache, 5L * 1024 * 1024), 0, null);
        }
    }

    /**
     * Binder returned to clients and the ListeningPlayer they drive: it wraps the static player,
     * keeps a ConcatenatingMediaSource whose source tags are ListArticle objects, and tracks the
     * state used for paging, seeking and analytics.
     */
    public static final class PlayerBinder extends Binder implements ListeningPlayer {

        /**
         * Static, so one ExoPlayer outlives any PlayerBinder and is shared by all of them;
         * releasePlayer nulls it, after which most getters return fallback values until a new
         * PlayerBinder builds another.
         */
        @Nullable
        static SimpleExoPlayer player;
        /**
         * Items in play order, each tag expected to be a ListArticle; reversePlaylist,
         * updatePlaylist, the page consumers and DuplicateRemover reorder or extend it in place.
         */
        final com.google.android.exoplayer2.source.ConcatenatingMediaSource playlist;
        final AudioNotification notificationManager;
        private final com.google.android.exoplayer2.upstream.DataSource.Factory cacheFactory;
        /**
         * Key set by loadPlaylist; updatePlaylist accepts only a matching id, and the value is
         * passed to PlaylistCache and to every authorAudios request.
         */
        String sourceId;
        /**
         * Id of the item last seen as current; getCurrentArticleId falls back to it when no item
         * index is valid, and the discontinuity handler keeps it as the previous id.
         */
        String currentArticleId;
        Player.EventListener playerListener;
        /**
         * Id of the item that was current when the last player error arrived, written by
         * PlayerEventListener.onPlayerError.
         */
        String lastErrorId;
        /**
         * Both values are rounded seconds written by each progress tick, and reportFinalProgress
         * divides one by the other to get the listened fraction.
         */
        private long playPositionSec;//当前音频播放的进度
        long durationSec;//当前音频时长
        /**
         * Wall-clock milliseconds at which the current listening stretch began; a value of 0 or
         * below makes reportPlayProgress skip, so -1 marks a paused stretch.
         */
        long lastReportTime;

        /**
         * Position in ms to apply at the next READY state, with -1 meaning none; updatePlaylist
         * sets it and onPlayerStateChanged applies and resets it.
         */
        long pendingSeekPosition = -1;
        /**
         * The page consumers set these when a page comes back short, which stops further previous
         * or next page requests; loadPlaylist clears both for a new titled list.
         */
        boolean reachedStart = false;
        boolean reachedEnd = false;

        /**
         * Listeners are held weakly, so registering one does not keep it alive; WeakReference
         * compares by identity, so adding the same listener twice stores two entries.
         */
        Set<WeakReference<PlayerListener>> callbacks = new HashSet<>();

        /**
         * Exposed as getPlayMode and toggled by reversePlaylist. It is also sent to authorAudios as
         * the paging argument, and the previous-page request sends the opposite value.
         */
        int playMode = 0;

        /**
         * Progress tick: scheduleProgressUpdate returns the position and also queues this same
         * runnable again, so ticks continue until playback is idle or ended or the handler is
         * cleared.
         */
        private final Runnable progressRunnable = () -> {
            long position = scheduleProgressUpdate();
            //获取总时长
            long duration = player == null ? 0 : player.getDuration();

            // -9223372036854775807 is ExoPlayer's C.TIME_UNSET, returned while a position or
            // duration is unknown; both are treated as 0, so the end check below cannot fire.
            if (position == -9223372036854775807L) {
                position = 0;
            }
            if (duration == -9223372036854775807L) {
                duration = 0;
            }
            // Adding 500 rounds to the nearest second: 59,499 ms gives 59 and 59,500 gives 60. For
            // a 180,400 ms item durationSec is 180, and the end report fires while positionSec is
            // 179, for positions from 178,500 to 179,499 ms.
            long positionSec = (position + 500) / 1000;
            long durationSec = (duration + 500) / 1000;
            playPositionSec = positionSec;
            // Qualified with PlayerBinder.this because the local durationSec shadows the field.
            PlayerBinder.this.durationSec = durationSec;
            //当前位置距总时长一秒的时候上报
            if (durationSec > 0 && positionSec > 0 && positionSec == (durationSec - 1)) {
                // Titled author audio first reports the elapsed listening stretch and then a
                // full-play event; other lists get an audio_play event with the fullplay referrer,
                // and in both cases readTime is the duration in seconds.
                if (hasAudioTitle()) {
                    reportPlayProgress(getCurrentArticleId(), null);
                    //播放到结尾，上报完整播放事件
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.itemId = getCurrentArticleId();
                    builder.fromType = getFromType();
                    builder.sourceType = "6";
                    builder.action = "listen_player_fullplay";
                    builder.referrer = "listen_player_play";
                    builder.readTime = durationSec;
                    builder.actionParam = "1";
                    AnalyticsReporter.reportEvent(builder.build());
                } else {
                    //上报audio_play
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.action = "audio_play";
                    builder.referrer = "listen_player_fullplay";
                    builder.fromType = getFromType();
                    builder.sourceType = getFromType();
                    builder.readTime = durationSec;
                    builder.itemId = getCurrentArticleId();
                    builder.actionParam = "1";
                    AnalyticsReporter.reportEvent(builder.build());

                }
            }
        };

        /**
         * Must run on the main looper. It builds the shared player only if none exists, then
         * attaches a new PlayerEventListener, a fresh cache factory, an empty playlist and the
         * notification, and binds the notification to this binder.
         */
        PlayerBinder(final Service service) {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());

            // An existing player is reused, and the listener attached below is added to it again
            // for each new binder.
            if (player == null) {
                player = new SimpleExoPlayer.Builder(service, new DefaultRenderersFactory(service))
                        .setTrackSelector(new DefaultTrackSelector(service, new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory()))
                        .setLoadControl(new DefaultLoadControl() {
                    @Override
                    public void onPrepared() {
                        super.onPrepared();
                        mainHandler.post(() -> {
                        });
                    }
                }).build();
            }

            // The player starts paused until a client asks it to play.
            player.setPlayWhenReady(false);

            // 2 is Player.REPEAT_MODE_ALL, so a plain list loops; loadPlaylist switches titled
            // lists to REPEAT_MODE_OFF (0).
            player.setRepeatMode(2);

            playerListener = new PlayerEventListener(this);
            player.addListener(playerListener);
            cacheFactory = new AudioCacheFactory();
            // Non-atomic playlist with an empty default shuffle order; this class never turns
            // shuffle on.
            playlist = new com.google.android.exoplayer2.source.ConcatenatingMediaSource(false, new ShuffleOrder.DefaultShuffleOrder(0));
            // The notification reads the title and cover of the item at the player's current index
            // from its ListArticle tag. It gets an empty string when there is no player, when the
            // index is out of range or when the tag is missing.
            notificationManager = AudioNotification.create(App.getInstance(), new AudioNotification.NotificationInfoProvider() {
                @Override
                public String getTitle() {
                    if (player == null) {
                        return "";
                    }
                    if (player.getCurrentWindowIndex() >= 0 && player.getCurrentWindowIndex() < playlist.getSize()) {
                        com.google.android.exoplayer2.source.MediaSource mediaSource = playlist.getMediaSource(player.getCurrentWindowIndex());
                        if (null != mediaSource) {
                            Object obj = mediaSource.getTag();
                            if (null != obj) {
                                ListArticle article = (ListArticle) obj;
                                return article.title;
                            }
                        }
                    }
                    return "";
                }

                @Nullable
                @Override
                public String getNewsId() {
                    return getCurrentArticleId();
                }

                @Nullable
                @Override
                public String getCoverUrl() {
                    if (player == null) {
                        return "";
                    }
                    if (player.getCurrentWindowIndex() >= 0 && player.getCurrentWindowIndex() < playlist.getSize()) {
                        com.google.android.exoplayer2.source.MediaSource mediaSource = playlist.getMediaSource(player.getCurrentWindowIndex());
                        if (null != mediaSource) {
                            Object obj = mediaSource.getTag();
                            if (null != obj) {
                                ListArticle article = (ListArticle) obj;
                                // The first image URL is the cover; a null or empty image list
                                // gives an empty string.
                                if (null != article.imgUrls && article.imgUrls.size() > 0) {
                                    return article.imgUrls.get(0);
                                }
                            }
                        }
                    }
                    return "";
                }
            });
            // Posting the notification promotes the service to the foreground with it, and
            // stopping the notification leaves the foreground and removes it.
            notificationManager.listener = new AudioNotification.NotificationCallback() {
                @Override
                public void onNotify(int id, Notification notification) {
                    service.startForeground(id, notification);
                }

                @Override
                public void onStopped() {
                    service.stopForeground(true);
                }
            };
            // 通知常驻，已显示时立即刷新
            AudioNotification ongoingNotification = notificationManager;
            if (!ongoingNotification.ongoing) {
                ongoingNotification.ongoing = true;
                if (ongoingNotification.notificationShown && ongoingNotification.player != null) {
                    ongoingNotification.buildNotification();
                }
            }
            // 把通知绑定到当前播放器
            AudioNotification boundNotification = notificationManager;
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            // getLooper returns the calling thread's looper, so this check holds only on the main
            // thread. The notification then treats this binder as its player and receives both
            // ExoPlayer events and the binder's own listener callbacks.
            com.google.android.exoplayer2.util.Assertions.checkArgument(getLooper() == Looper.getMainLooper());
            boundNotification.player = this;
            addPlayerListener(boundNotification.playerListener);
            addListener(boundNotification.stopListener);
            boundNotification.start();

        }

        /**
         * Turns author AudioVO items into playable sources and appends them through
         * PlaylistConsumer, which then drops a repeat of the first item; items that are not audio
         * or that lack an audio URL are filtered out before createMediaSource.
         */
        @SuppressLint("CheckResult")
        private void appendAudios(List<AudioVO> audioVOList) {
            io.reactivex.Single mediaSources = io.reactivex.Observable.fromIterable(audioVOList)
                    .map(AudioUtils::toListArticle)
                    .filter(it -> it.isAudio && it.audioVO != null
                            && !TextUtils.isEmpty(it.audioVO.audioUrl))
                    .map(this::createMediaSource)
                    .filter(it -> it != null)
                    .toList();
            // Both subscription and observation use the main thread, so createMediaSource and the
            // playlist append run there, posted after the current call returns rather than inside
            // it.
            Scheduler subscribeScheduler = io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
            io.reactivex.internal.functions.ObjectHelper.requireNonNull(subscribeScheduler, "scheduler is null");
            io.reactivex.Single subscribed = io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleSubscribeOn(mediaSources, subscribeScheduler));
            Scheduler observeScheduler = io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
            io.reactivex.internal.functions.ObjectHelper.requireNonNull(observeScheduler, "scheduler is null");
            // The BiConsumer receives (list, null) on success or (null, error) on failure.
            io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleObserveOn(subscribed, observeScheduler)).subscribe(new PlaylistConsumer(this));

        }

        /**
         * 根据新闻生成对应的媒体源
         *
         * @param item 新闻对象
         */
        @NonNull
        final com.google.android.exoplayer2.source.MediaSource createMediaSource(ListArticle item) {
            // The article is set as the source tag. Every lookup in this file casts
            // mediaSource.getTag() back to ListArticle, so the tag must stay a ListArticle.
            com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory mediaSourceFactory = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(cacheFactory);
            mediaSourceFactory.setTag(item);
            // Callers filter out items without audioVO or an audio URL first; this method checks
            // neither.
            return mediaSourceFactory.createMediaSource(Uri.parse(item.audioVO.audioUrl));
        }

        /**
         * @return 当前正在播放的音乐
         */
        @Nullable
        @Override
        public ListArticle getCurrentArticle() {
            // Returns the current item's ListArticle tag, or null when there is no player, when
            // the index lies outside the playlist or when the source is missing.
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            if (player == null) {
                return null;
            }
            if (player.getCurrentWindowIndex() >= 0 && playlist != null && player.getCurrentWindowIndex() < playlist.getSize()) {
                com.google.android.exoplayer2.source.MediaSource mediaSource = playlist.getMediaSource(player.getCurrentWindowIndex());
                return (ListArticle) (mediaSource != null ? mediaSource.getTag() : null);
            }
            return null;
        }

        @Override
        public String getLastErrorId() {
            return lastErrorId;
        }

        @Override
        public List<ListArticle> getPlaylist() {
            // Builds a new list of ListArticle tags in play order on each call, skipping sources
            // with any other tag, so changing the result does not touch the playlist.
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            final List<ListArticle> newsList = new ArrayList<>();
            if (playlist != null) {
                for (int i = 0; i < playlist.getSize(); i++) {
                    com.google.android.exoplayer2.source.MediaSource mediaSource = playlist.getMediaSource(i);
                    if (mediaSource.getTag() != null && mediaSource.getTag() instanceof ListArticle) {
                        newsList.add((ListArticle) mediaSource.getTag());
                    }
                }
            }
            return newsList;
        }

        @Override
        public int getCurrentWindowIndex() {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            // -1 signals that there is no player.
            if (player == null) {
                return -1;
            }
            return player.getCurrentWindowIndex();
        }

        @Override
        public int getPlaybackState() {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            if (player == null) {
                // 1 is Player.STATE_IDLE, reported when there is no player.
                return 1;
            }
            return player.getPlaybackState();
        }

        @Override
        public void releasePlayer() {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            // The previous-article event and the final progress report come before release, while
            // getCurrentArticleId can still read the player; after release it can only return the
            // stored id.
            RxBus.SingletonHolder.getInstance().post(new KeyValueEvent(null, getCurrentArticleId()));
            reportFinalProgress(getCurrentArticleId());
            if (player != null) {
                // stop(true) resets the player and drops its media before release frees it; the
                // null makes later calls take their no-player branches and lets a new PlayerBinder
                // build a fresh player.
                player.stop(true);
                player.release();
                player = null;
            }
        }

        @Override
        public boolean isActive() {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            // True only while playback is requested and the state is neither STATE_ENDED (4) nor
            // STATE_IDLE (1), so buffering with playWhenReady counts as active.
            return player != null &&
                    player.getPlaybackState() != 4 &&
                    player.getPlaybackState() != 1 &&
                    player.getPlayWhenReady();
        }

        @Override
        public Player getPlayer() {
            // Can return null after releasePlayer; unlike most getters here it has no main-thread
            // check.
            return player;
        }

        @Override
        public long getPosition() {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            if (player == null) {
                return -1L;
            }
            return player.getCurrentPosition();
        }

        @Override
        public int getProgressPercent() {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            if (player == null) {
                return -1;
            }
            // Float math keeps the fraction: 30,000 ms of 120,000 ms gives 0.25, times 100, cast
            // to 25.
            return (int) (player.getCurrentPosition() * 1.0f / player.getDuration() * 100);
        }

        @Override
        public long getDuration() {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            if (player == null) {
                return -1L;
            }
            return player.getDuration();
        }

        @Override
        public int getNotificationPlaybackState() {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            if (notificationManager != null) {
                return notificationManager.playbackState;
            }
            return -1;
        }

        @Override
        public String getSourceId() {
            return sourceId;
        }

        @Override
        public boolean hasAudioTitle() {
            // Judged from the first playlist item only: true when its ListArticle has a non-empty
            // audioVO.title. Throughout the binder and the listener this decides whether the list
            // is titled author audio, with paging, repeat off and the title-mode reports, or a
            // plain looping list.
            if (playlist.getSize() > 0) {
                Object obj = playlist.getMediaSource(0).getTag();
                if (obj instanceof ListArticle) {
                    if (TextUtils.isEmpty(((ListArticle) obj).audioVO.title)) {
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean getPlayWhenReady() {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            return player != null && player.getPlayWhenReady();
        }

        @Override
        public boolean skipToNext() {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            if (player != null) {
                // getNextWindowIndex follows the repeat mode, so under REPEAT_MODE_ALL the last
                // item leads to index 0; it returns -1 (C.INDEX_UNSET) when there is no next item.
                int nextIndex = player.getNextWindowIndex();
                if (nextIndex != -1 && nextIndex < playlist.getSize()) {
                    player.getCurrentPeriodIndex();
                    // C.TIME_UNSET as the position seeks to the item's default start, and playback
                    // is switched on if it was paused.
                    player.seekTo(nextIndex, -9223372036854775807L);
                    if (player.getPlayWhenReady() == false) {
                        player.setPlayWhenReady(true);
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getCurrentArticleId() {
            // Prefers the id of the item at the player's current index. A source with no tag
            // yields an empty string, and without a player or a valid index the stored
            // currentArticleId is returned.
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            if (player != null) {
                int index = player.getCurrentWindowIndex();
                if (index >= 0 && playlist != null && index < playlist.getSize()) {
                    com.google.android.exoplayer2.source.MediaSource mediaSource = playlist.getMediaSource(index);
                    if (mediaSource != null) {
                        Object obj = mediaSource.getTag();
                        if (null != obj) {
                            ListArticle article = (ListArticle) obj;
                            return article.id;
                        }
                        return "";
                    }
                }

            }
            return currentArticleId;
        }

        @Override
        public boolean seekToArticle(String articleId) {
            // Seeks to the default start of the first item whose ListArticle id matches, with
            // TextUtils.equals also matching two nulls; returns false when nothing matches or
            // there is no player.
            int size = playlist.getSize();
            for (int i = 0; i < size; i++) {
                Object tag = playlist.getMediaSource(i).getTag();
                if (tag instanceof ListArticle && TextUtils.equals(((ListArticle) tag).id, articleId)
                        && player != null && i < playlist.getSize()) {
                    player.seekTo(i, -9223372036854775807L);
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getPlayMode() {
            return playMode;
        }

        @Override
        public void setPlayMode(int currentIndex) {
            // Stores the value as given; elsewhere playMode is flipped by reversePlaylist and
            // reset to 0 by loadPlaylist.
            this.playMode = currentIndex;
        }

        @Override
        public void seekToItem(int location) {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            // Out-of-range indexes and a missing player are ignored silently; seekToItem starts
            // the item at 0 ms, while seekTo below uses the given position.
            if (player == null || location < 0 || location >= playlist.getSize()) {
                return;
            }
            player.seekTo(location, 0L);
        }

        @Override
        public void seekTo(int index, long position) {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            if (player == null || index < 0 || index >= playlist.getSize()) {
                return;
            }
            player.seekTo(index, position);
        }


        @Override
        public void preparePlaylist() {
            if (player != null && playlist != null) {
                // Prepares with resetPosition and resetState true, so playback starts over at the
                // first item's default position.
                player.prepare(playlist, true, true);
            }
        }

        @Override
        public void reversePlaylist() {
            // Does nothing unless hasAudioTitle() holds. Each pass calls
            // playlist.a(0, size - i - 1), and playMode then flips between 0 and 1.
            if (!hasAudioTitle()) return;

            int size = playlist.getSize();
            // 清空播放列表并切换播放模式
            for (int i = 0; i < size; i++) {
                // Moving item 0 to size - i - 1 on each pass reverses the list in place: [A, B, C]
                // becomes [B, C, A], then [C, B, A], and the last pass moves item 0 onto itself.
                playlist.moveMediaSource(0, size - i - 1);
            }

            if (playMode == 1) {
                playMode = 0;
            } else {
                playMode = 1;
            }
        }

        @Override
        public void pause() {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            if (player != null) {
                // Only clears playWhenReady; in READY the state change reaches
                // PlayerEventListener, which reports the listening stretch and stops the ticks.
                player.setPlayWhenReady(false);
            }
        }

        @Override
        public void resume() {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            if (player != null) {
                // The playlist is passed to the player again only when player.k() is non-null or
                // getPlaybackState() returns 1 or 4. The flag is then set to true.
                if (playlist != null && (player.getPlayerError() != null ||
                        getPlaybackState() == 1 ||
                        getPlaybackState() == 4)) {
                    // With resetPosition and resetState false, re-preparing keeps the current item
                    // and position.
                    player.prepare(playlist, false, false);
                }
                player.setPlayWhenReady(true);
            }
        }

        @Override
        @SuppressLint("CheckResult")
        public void loadPlaylist(String sourceId, List<ListArticle> list) {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            // A null or empty list leaves the current playlist, source id and player untouched.
            if (list == null || list.isEmpty()) {
                return;
            }

            //上报 切换不同列表的时候上报一次audio_play
            if (hasAudioTitle()) {
                // hasAudioTitle is checked against the outgoing playlist here, so this reports the
                // stretch of the item being replaced.
                reportPlayProgress(getCurrentArticleId(), null);
            }

            this.sourceId = sourceId;
            if (playlist != null) {
                // The old items are cleared before the new ones are appended, then the player is
                // re-prepared from the first item and left paused.
                playlist.clear();
            }
            appendToPlaylist(list, null);

            if (player != null) {
                player.prepare(playlist, true, true);
                player.setPlayWhenReady(false);
            }

            // Without a player the seeking and paging below cannot run.
            if (player == null) return;

            // From here on, hasAudioTitle judges the new list.
            if (hasAudioTitle()) {
                currentArticleId = list.get(0).id;
                // Announces the first item as current, with no previous id.
                RxBus.SingletonHolder.getInstance().post(new KeyValueEvent(list.get(0).id, null));
                reachedStart = false;
                reachedEnd = false;
                // Titled lists do not loop, and paging in PlayerEventListener extends them
                // instead.
                player.setRepeatMode(0);
                // getCurrentWindowIndex() returns player.q(), so this seeks to the start of the
                // current index.
                seekTo(getCurrentWindowIndex(), 0L);

                // 此处需要更新列表
                List<AudioVO> audioList = PlaylistCache.getInstance().getAudioList(sourceId);
                // If PlaylistCache's audios for this source contain the current id, they are
                // appended directly; otherwise a page of 50 is requested from the server with the
                // first item's id.
                boolean inList = false;
                for (AudioVO item : audioList) {
                    if (TextUtils.equals(item.id, getCurrentArticleId())) {
                        inList = true;
                        break;
                    }
                }

                if (inList) {
                    appendAudios(audioList);
                } else {
                    // The paging direction starts over at 0 for a list fetched from the server,
                    // while the cached branch keeps the current playMode.
                    playMode = 0;

                    ListArticle listArticle = list.get(0);
                    ApiFactory.createService(ApiService.class)
                            .authorAudios(sourceId, listArticle.id, 50, playMode)
                            .compose(IoMainTransformer.INSTANCE)
                            .subscribe(new Observer() {
                                @Override
                                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                                }

                                @Override
                                public void onNext(Object value) {
                                    BaseResponse response = (BaseResponse) value;
                                    // Only a response with bizCode 10000 and data is used; an
                                    // empty page or a request error adds nothing.
                                    if (response.bizCode == 10000 && response.data != null) {
                                        List<AudioVO> audioVOList = ((AuthorAudio) response.data).getAudios();
                                        if (audioVOList != null && !audioVOList.isEmpty()) {
                                            appendAudios(audioVOList);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }

            } else {
                // Plain lists go back to REPEAT_MODE_ALL, undoing the titled setting.
                player.setRepeatMode(2);
            }

        }

        /**
         * 播放从队列的第一个开始
         *
         * @param sourceId sourceId
         * @param item     播放的新闻对象
         */
        @Override
        public void loadArticle(String sourceId, final ListArticle item) {
            // A single article is loaded as a one-item list, so all loadPlaylist rules apply.
            loadPlaylist(sourceId, Collections.singletonList(item));
        }

        /**
         * 更新当前来源的播放列表
         *
         * @param sourceId sourceId
         */
        @Override
        public void updatePlaylist(String sourceId, final List<ListArticle> list, boolean autoPlay) {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            // Updates are ignored for another source, for a null or empty list, or when there is
            // no playlist.
            if (!TextUtils.equals(sourceId, this.sourceId) || null == list || list.isEmpty() || playlist == null) {
                return;
            }

            if (autoPlay) {
                //获取当前正在播放的中的位置，然后从当前位置播放
                String currentId = getCurrentArticleId();
                int position = -1;
                if (!TextUtils.isEmpty(currentId)) {
                    for (int i = 0; i < list.size(); i++) {
                        if (TextUtils.equals(list.get(i).id, currentId)) {
                            position = i;
                            break;
                        }
                    }
                }
                // The current item is not in the new list, so only the playing item is kept and
                // the new list is appended after it. With [A, B, C] playing B, B moves to index 0
                // giving [B, A, C], items 1 to 3 are removed leaving [B], and the new items
                // follow.
                if (position == -1) {

                    int currentItemIndex = -1;
                    // The index is read only while the player is not idle or ended; otherwise -1
                    // keeps item 0. Progressive sources have one period per item, so the period
                    // index matches the item index.
                    if (player != null && player.getPlaybackState() != 4 && player.getPlaybackState() != 1) {
                        SimpleExoPlayer p = player;
                        currentItemIndex = p.getCurrentPeriodIndex();
                    }

                    if (playlist.getSize() > 0) {
                        if (currentItemIndex > 0) {
                            playlist.moveMediaSource(currentItemIndex, 0);
                        }
                        if (playlist.getSize() > 1) {
                            playlist.removeMediaSourceRange(1, playlist.getSize());
                        }
                    }

                    appendToPlaylist(list, null);
                } else {
                    // The current item is in the new list, so the position is saved and the
                    // playlist rebuilt; once the sources are added, seekToItem jumps to that
                    // item's start, and the saved position is applied at the next READY state.
                    pendingSeekPosition = getPosition();
                    if (playlist.getSize() > 0) {
                        playlist.clear();
                    }
                    final int targetIndex = position;
                    appendToPlaylist(list, () -> seekToItem(targetIndex));
                }
            } else {
                // Without autoPlay the new items are only appended after the existing ones.
                appendToPlaylist(list, null);
            }
        }

        @Override
        public void addPlayerListener(Player.EventListener listener) {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            // Without a player the listener is dropped, not queued.
            if (player != null) {
                player.addListener(listener);
            }
        }

        @Override
        public void removePlayerListener(Player.EventListener listener) {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            if (listener != null && player != null) {
                player.removeListener(listener);
            }
        }

        @Override
        public void addListener(PlayerListener listener) {
            // Wraps the listener in a new weak reference; see callbacks.
            callbacks.add(new WeakReference<>(listener));
        }

        @Override
        public Looper getLooper() {
            // Falls back to the main looper on a thread without one; the constructor's argument
            // check relies on this value being the main looper.
            Looper looper = Looper.myLooper();
            return looper == null ? Looper.getMainLooper() : looper;
        }

        @Override
        public PlaybackParameters getPlaybackParameters() {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            if (player == null) {
                return null;
            }
            return player.getPlaybackParameters();
        }

        @Override
        public com.google.android.exoplayer2.Timeline getTimeline() {
            com.google.android.exoplayer2.util.Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
            if (player == null) {
                return null;
            }
            return player.getCurrentTimeline();
        }

        /**
         * Ends a binder's session: ListenersClearTask, posted on the main handler, tells its
         * listeners, drops them and its player listener, and empties the playlist cache.
         */
        static final class PlaybackSessionCleaner {
            final PlayerBinder binder;

            PlaybackSessionCleaner(PlayerBinder binder) {
                this.binder = binder;
            }

            void clean() {
                // Cleanup is posted rather than run, so it happens on the main thread after
                // onDestroy returns.
                mainHandler.post(new ListenersClearTask(this));
            }
        }

        /*********************************************private Method*********************************************************/
        private void appendToPlaylist(List<ListArticle> list, @Nullable Runnable onPlaylistUpdated) {
            // Builds sources with the same filter and tagging as createMediaSource, skipping
            // non-audio items and those without an audio URL.
            if (list == null || list.isEmpty()) {
                return;
            }
            List<com.google.android.exoplayer2.source.MediaSource> mediaSourceList = new ArrayList<>();
            for (ListArticle item : list) {
                if (item.isAudio && item.audioVO != null && !TextUtils.isEmpty(item.audioVO.audioUrl)) {
                    com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory mediaSourceFactory = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(cacheFactory);
                    mediaSourceFactory.setTag(item);
                    com.google.android.exoplayer2.source.MediaSource mediaSource = mediaSourceFactory.createMediaSource(Uri.parse(item.audioVO.audioUrl));
                    mediaSourceList.add(mediaSource);
                }
            }
            if (null != playlist) {
                // The handler is passed only with a callback because ConcatenatingMediaSource
                // requires the handler and the completion action to be both null or both set; the
                // callback then runs on the main thread after the sources are added.
                playlist.addMediaSources(mediaSourceList, onPlaylistUpdated == null ? null : mainHandler, onPlaylistUpdated);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < playlist.getSize(); i++) {
                    com.google.android.exoplayer2.source.MediaSource mediaSource = playlist.getMediaSource(i);
                    Object obj = mediaSource.getTag();
                    ListArticle news = (ListArticle) obj;
                    if (news != null && news.isAudio) {
                        sb.append(i + 1).append(": ").append(news.title).append("\n");
                    }
                }
            }

        }

        /**
         * Returns the current position in ms, or 0 when there is no player or the timeline is
         * empty, and reschedules progressRunnable. Removing the pending tick first keeps at most
         * one queued, even though both onPlayerStateChanged and the tick call this.
         */
        final long scheduleProgressUpdate() {
            com.google.android.exoplayer2.Timeline currentTimeline;
            long currentPosition;
            if (player != null && (currentTimeline = player.getCurrentTimeline()) != null && !currentTimeline.isEmpty()) {
                currentPosition = player.getCurrentPosition();
            } else {
                currentPosition = 0;
            }

            mainHandler.removeCallbacks(progressRunnable);

            int playbackState = player == null ? 1 : player.getPlaybackState();
            // No tick is queued in STATE_IDLE (1) or STATE_ENDED (4), so updates stop there.
            if (playbackState != 1 && playbackState != 4) {
                long delayMs;
                // While playing in READY, ticks land just after whole media-time periods; when
                // paused or buffering they come every second.
                if (player.getPlayWhenReady() && playbackState == 3) {
                    float playbackSpeed = player.getPlaybackParameters().speed;
                    // Speeds up to 0.1 tick each second, and speeds above 5 tick every 200 ms.
                    if (playbackSpeed <= 0.1f) {
                        delayMs = 1000;
                    } else if (playbackSpeed <= 5f) {
                        // At speed 1 the period is 1000 ms, and position 12,300 gives a 700 ms
                        // delay. At 12,900 the 100 ms delay is under a fifth of the period, so
                        // 1000 is added for 1,100 ms. At speed 0.5, Math.round(2) gives a 500 ms
                        // period, and dividing by 0.5 doubles the delay in wall time.
                        long mediaTimeUpdatePeriodMs = 1000 / Math.max(1, Math.round(1 / playbackSpeed));
                        long mediaTimeDelayMs = mediaTimeUpdatePeriodMs - (currentPosition % mediaTimeUpdatePeriodMs);
                        if (mediaTimeDelayMs < (mediaTimeUpdatePeriodMs / 5)) {
                            mediaTimeDelayMs += mediaTimeUpdatePeriodMs;
                        }
                        delayMs = playbackSpeed == 1 ? mediaTimeDelayMs : (long) (mediaTimeDelayMs / playbackSpeed);
                    } else {
                        delayMs = 200;
                    }
                } else {
                    delayMs = 1000;
                }
                mainHandler.postDelayed(progressRunnable, delayMs);
            }
            return currentPosition;
        }

        /***************************************内部上报**************************************************/
        void reportFinalProgress(String newsId) {
            // Runs only for plain lists and needs positive seconds from the progress ticks: 45 of
            // 180 seconds gives 0.25, formatted as 0.25, with Locale.US forcing a dot as the
            // decimal separator.
            if (hasAudioTitle()) {
                return;
            }
            if (playPositionSec <= 0 || durationSec <= 0) {
                return;
            }
            //(播放进度)总播放时长
            float readScale = playPositionSec * 1.0f / durationSec;

            String format2 = "0.00";
            DecimalFormat df2 = new DecimalFormat(format2, DecimalFormatSymbols.getInstance(Locale.US));
            String potion = df2.format(readScale);

            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.action = "audio_play";
            builder.itemId = newsId;
            builder.fromType = getFromType();
            builder.sourceType = getFromType();
            builder.referrer = "listen_player_progress";
            // readTime here is the position reached, in seconds, not the time spent listening.
            builder.readTime = playPositionSec;
            builder.actionParam = potion;
            AnalyticsReporter.reportEvent(builder.build());
        }

        /**
         * Titled audio only: reports the wall-clock time since lastReportTime as one stretch of
         * listening. It skips a stretch under one second, a missing start time, a negative total
         * such as C.TIME_UNSET and any fraction over 1, and a total of 0 gives an infinite
         * fraction, which is skipped too. Example: a 30,000 ms stretch on a 120,000 ms item sends
         * readTime 30 and 0.25.
         */
        void reportPlayProgress(String newsId, Long duration) {
            if (!hasAudioTitle()) {
                return;
            }
            if (lastReportTime <= 0) {
                return;
            }
            long current = System.currentTimeMillis();
            long readTime = current - lastReportTime;
            if (readTime < 1000) {
                return;
            }
            long total = duration != null ? duration : getDuration();
            if (total < 0) {
                return;
            }
            float readScale = readTime * 1.0f / total;
            if (readScale > 1) {
                return;
            }
            // An empty id falls back to the current item, and the report is dropped if that is
            // empty as well.
            if (TextUtils.isEmpty(newsId)) {
                newsId = getCurrentArticleId();
            }
            if (TextUtils.isEmpty(newsId)) {
                return;
            }
            new StringBuilder().append(newsId).append("--LocalBinder+updatelisten_player_progress").append(readTime);
            String format2 = "0.00";
            DecimalFormat df2 = new DecimalFormat(format2, DecimalFormatSymbols.getInstance(Locale.US));
            String potion = df2.format(readScale);
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.action = "audio_play";
            builder.itemId = newsId;
            builder.fromType = getFromType();
            builder.sourceType = "6";
            builder.referrer = "listen_player_progress";
            builder.readTime = readTime / 1000;
            builder.actionParam = potion;
            AnalyticsReporter.reportEvent(builder.build());
            // Restarts the stretch, so the next report covers only the time after this one.
            lastReportTime = System.currentTimeMillis();
        }

        /**
         * Inserts a type 2 history record with the article id, the current time and its audioVO;
         * PlayerEventListener calls it from an Observable composed with IoIoTransformer.
         */
        static final void saveHistory(ListArticle article) throws Exception {
            HistoryDao historyDao = HistoryDb.getInstance(App.instance).historyDao();
            ListHistory parcelable = new ListHistory();
            parcelable.setType(2);
            parcelable.setHistoryId(article.id);
            parcelable.setReadTime(System.currentTimeMillis());
            parcelable.setAudioVO(article.audioVO);
            historyDao.insert(parcelable);
        }

    }

}
