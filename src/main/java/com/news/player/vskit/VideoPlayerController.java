package com.news.player.vskit;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.h.a.o;
import com.google.android.exoplayer2.h.a.p;
import com.google.android.exoplayer2.h.i;
import com.google.android.exoplayer2.h.n;
import com.google.android.exoplayer2.h.q;
import com.google.android.exoplayer2.h.s;
import com.google.android.exoplayer2.h.u;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.i.ai;
import com.google.android.exoplayer2.k;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.video.f_2;
import com.google.android.exoplayer2.z;

import java.io.File;

/**
 * Owns one player built in the constructor; the listener gets both player events and video events.
 */
final public class VideoPlayerController {
    public final Activity activity;
    @Nullable
    public ag player;
    public PlaybackListener listener;
    public ProgressTracker progressTracker;
    public LoadControl loadControl;
    public String videoUrl;
    public com.google.android.exoplayer2.source.p mediaSource;
    /**
     * Shared across all controllers and created on first use, so only one cache directory instance
     * is opened per process.
     */
    public static p cache;

    public VideoPlayerController(Activity activity, PlaybackListener listener) {
        this.listener = listener;
        this.activity = activity;

        // renderer factory + track selection factory + load control
        com.google.android.exoplayer2.trackselection.a_2.a_3 videoTrackSelectionFactory =
                new com.google.android.exoplayer2.trackselection.a_2.a_3();
        player = k.a(activity,
                new h_2(activity),
                new DefaultTrackSelector(videoTrackSelectionFactory),
                loadControl = new LoadControl());

        // The listener must implement both interfaces, as PlaybackListener does; the casts pick
        // which registration is used.
        player.a((z.a_2)listener);
        player.a((f_2)listener);
        player.a(2);
        // Starts paused; play() must be called to begin playback.
        player.a(false);
    }

    public final boolean isPlaying() {
        // Playing means ready or buffering with play-when-ready set; idle (1) and ended (4) never
        // count.
        return player != null && player.j() != 4 && player.j() != 1 && player.l();
    }

    public final void pause() {
        if (activity != null){
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The screen flag is cleared even when there is no player.
        if (player != null)
        player.a(false);
    }

    public final void play() {
        keepScreenOn();
        if (player == null) return;
        // enable play when ready
        player.a(true);
        // From the idle state the player must be prepared before it can play.
        if (getPlaybackState() == 1) {
            player.p();
        }

    }

    public final int getPlaybackState() {
        return player != null ? player.j() : 1;
    }

    public final void keepScreenOn() {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public final class CacheDataSourceFactory implements i.a_2 {
        private final Context context;
        private final q dataSourceFactory;
        private final long maxCacheSize;
        private final long maxFileSize;

        public CacheDataSourceFactory(Context context) {
            this.context = context;
            // 1 GiB cache limit for the least-recently-used evictor, 50 MiB per cached file.
            maxCacheSize = 1024 * 1024 * 1024;
            maxFileSize = 50 * 1024 * 1024;
            String userAgent = ai.a(context, "more");
            n bandwidthMeter = new n();
            dataSourceFactory = new q(context, bandwidthMeter,
                    new s(userAgent, bandwidthMeter));
        }

        @Override
        public final i a() {
            // A new evictor is built on every call but only the first is kept, because the cache
            // is created only once.
            o evictor = new o(maxCacheSize);
            if (cache == null) {
                cache = new p(new File(context.getCacheDir(), "media"), evictor);
            }
            return new com.google.android.exoplayer2.h.a.c_2(cache,
                    dataSourceFactory.b(), new u(),
                    new com.google.android.exoplayer2.h.a.b_2(cache, maxFileSize));
        }
    }

    public final class LoadControl extends com.google.android.exoplayer2.f_2 {
        LoadControl() {
        }

        @Override
        public final boolean a(long bufferedDurationUs, float playbackSpeed) {
            return super.a(bufferedDurationUs, playbackSpeed);
        }
    }

    public interface PlaybackListener extends f_2, z.a_2 {
        void onProgress(long position, long duration);
    }
}
