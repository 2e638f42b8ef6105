/*
 * Wraps one SimpleExoPlayer for one activity: the constructor builds the player and hooks the
 * given PlaybackListener to its events. prepare loads a URL through a process-wide disk cache, and
 * play and pause toggle playback along with the window's keep-screen-on flag.
 * CacheDataSourceFactory serves cached bytes from files and otherwise reads upstream while writing
 * into the cache. Playback never starts by itself, because the constructor clears play-when-ready,
 * so callers use prepare and then play.
 */
package com.news.player.vskit;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;

final public class VideoPlayerController {
    public final Activity activity;
    @Nullable
    public SimpleExoPlayer player;
    public PlaybackListener listener;
    public ProgressTracker progressTracker;
    public LoadControl loadControl;
    public String videoUrl;
    public ProgressiveMediaSource mediaSource;
    /**
     * Static so all controllers in the process share one SimpleCache, since ExoPlayer refuses two
     * SimpleCache instances on one folder.
     */
    public static SimpleCache cache;

    public VideoPlayerController(Activity activity, PlaybackListener listener) {
        this.listener = listener;
        this.activity = activity;

        // renderer factory + track selection factory + load control
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        player = new SimpleExoPlayer.Builder(activity,
                new DefaultRenderersFactory(activity))
                .setTrackSelector(new DefaultTrackSelector(activity, videoTrackSelectionFactory))
                .setLoadControl(loadControl = new LoadControl()).build();

        // PlaybackListener extends both interfaces, so these casts always succeed.
        player.addListener((Player.EventListener)listener);
        player.addVideoListener((VideoListener)listener);
        // With repeat-all the single item loops instead of reaching the ended state (4).
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setPlayWhenReady(false);
    }

    public final boolean isPlaying() {
        // Idle is 1 and ended is 4; buffering with play-when-ready set still counts as playing.
        return player != null && player.getPlaybackState() != 4 && player.getPlaybackState() != 1 && player.getPlayWhenReady();
    }

    public final void pause() {
        if (activity != null){
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (player != null)
        player.setPlayWhenReady(false);
    }

    public final void play() {
        keepScreenOn();
        if (player == null) return;
        // enable play when ready
        player.setPlayWhenReady(true);
        // In the idle state (1) play-when-ready alone does not start playback, so the player is
        // prepared here.
        if (getPlaybackState() == 1) {
            player.prepare();
        }

    }

    /**
     * Loads the video at url through the shared cache, with the load error policy of
     * VideoPlayerController$1; playback waits for play().
     */
    public final void prepare(String url) {
        videoUrl = url;
        mediaSource = new ProgressiveMediaSource.Factory(new CacheDataSourceFactory(activity))
                .setLoadErrorHandlingPolicy(new VideoPlayerController$1(this))
                .createMediaSource(Uri.parse(url));
        mediaSource.addEventListener(new Handler(Looper.getMainLooper()), new VideoPlayerController$2(this));
        if (player != null) {
            // Both flags true reset position and state, so a new URL starts from its beginning.
            player.prepare(mediaSource, true, true);
        }
    }

    public final int getPlaybackState() {
        // Reports idle (1) when there is no player, which play and isPlaying both treat as not
        // started.
        return player != null ? player.getPlaybackState() : 1;
    }

    public final void keepScreenOn() {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public final class CacheDataSourceFactory implements DataSource.Factory {
        private final Context context;
        private final DefaultDataSourceFactory dataSourceFactory;
        private final long maxCacheSize;
        private final long maxFileSize;

        public CacheDataSourceFactory(Context context) {
            this.context = context;
            // 1 GiB in total; the evictor drops the least recently used content past that size.
            maxCacheSize = 1024 * 1024 * 1024;
            // Cached content is written in files of at most 50 MiB each.
            maxFileSize = 50 * 1024 * 1024;
            String userAgent = Util.getUserAgent(context, "more");
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // Both the HTTP factory and DefaultDataSourceFactory report to the same bandwidth
            // meter.
            dataSourceFactory = new DefaultDataSourceFactory(context, bandwidthMeter,
                    new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
        }

        @Override
        public final DataSource createDataSource() {
            // A new evictor is made on each call, but only the first call, which builds the cache,
            // uses it.
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(maxCacheSize);
            // Locked on the class so concurrent first calls cannot build two caches on the same
            // folder.
            synchronized (VideoPlayerController.class) {
                if (cache == null) {
                    cache = new SimpleCache(new File(context.getCacheDir(), "media"), evictor);
                }
            }
            // Hits are read through FileDataSource; misses go upstream and are written through
            // CacheDataSink. Flags 0 and a null event listener keep default behaviour.
            return new CacheDataSource(cache,
                    dataSourceFactory.createDataSource(), new FileDataSource(),
                    new CacheDataSink(cache, maxFileSize), 0, null);
        }
    }

    public final class LoadControl extends DefaultLoadControl {
        LoadControl() {
        }

        @Override
        public final boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
            // Delegates unchanged, so buffering follows DefaultLoadControl exactly.
            return super.shouldContinueLoading(playbackPositionUs, bufferedDurationUs, playbackSpeed);
        }
    }

    public interface PlaybackListener extends VideoListener, Player.EventListener {
        /**
         * Called by ProgressTracker with both values in milliseconds.
         */
        void onProgress(long position, long duration);
    }
}
