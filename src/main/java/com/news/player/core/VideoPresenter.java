/*
 * Drives one ExoPlayer instance for whichever player view is active, loading media from a URL or,
 * for type "202", from an id whose stream URL UrlFetchTask fetches and playUrls caches. play()
 * chooses between switching views, replaying a known stream URL and starting a fetch; playUrl()
 * builds a cache-backed media source and restores any position saved in playPositions. Player
 * events pass through ComponentListener into handlePlayerState, which drives the view callbacks,
 * while recordProgress and accumulatePlayTime report watched time. A connectivity receiver pauses
 * playback on network changes and uses pendingResume to restart it when Wi-Fi returns.
 */
package com.news.player.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.news.player.control.listener.PlayerCallback;
import com.news.player.control.listener.PlayerControl;
import com.news.player.extractor.UrlFetchTask;
import com.news.player.extractor.VideoStream;
import com.news.player.ui.view.controller.PlayerControlView2;
import com.news.player.util.NetworkUtils;
import com.news.player.widget.BaseVideoView;
import com.news.player.widget.PlayerViewController;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 播放控制器
 */
public class VideoPresenter implements PlayerCallback, PlayerProvider {

    public String url;
    public String vid;
    private String type;
    /**
     * Static, so saved positions outlive a destroyed presenter; keys are the vid for type "202"
     * and the URL otherwise, and values hold the window index and position in ms.
     */
    private static Map<String, Pair<Integer, Long>> playPositions = new LinkedHashMap<>(16);
    /**
     * Maps a vid to the stream URL chosen for it, so repeat plays and the Wi-Fi resume path skip
     * the fetch.
     */
    static LinkedHashMap<String, String> playUrls = new LinkedHashMap<>();

    @Nullable
    public PlayerViewController playerView;
    @Nullable
    PlayerControl playViewCallback;
    final SimpleExoPlayer player;
    boolean allowMobile = true;
    private final CacheFactory cacheFactory;
    private final LoadErrorHandlingPolicy loadErrorPolicy;

    Application app;

    UrlFetchTask urlTask;

    /**
     * Set only by PlayerManager.pause; resume() acts only while it is true.
     */
    boolean paused;
    /**
     * lastTickTime, ticking and playedMillis together count watched milliseconds between progress
     * reports.
     */
    private long lastTickTime;
    private boolean ticking;
    private long playedMillis;

    BaseVideoView.PlaybackEventListener eventListener = null;
    /**
     * Static, so the mobile-data interruption happens at most once per process across presenters.
     */
    private static boolean mobileDataWarned;
    private ComponentListener componentListener = new ComponentListener();
    private boolean ignoreFirstBroadcast = true;
    /**
     * True while a target is stored but held back by the network; play() treats such media as not
     * current, and the Wi-Fi broadcast starts it.
     */
    boolean pendingResume = false;
    /**
     * Holds "", "mobile", "wifi" or "null", recording the last network seen so a lost connection
     * can be handled by where it came from.
     */
    private String networkType = "";
    ConnectivityReceiver receiver;

    long requestTime;
    /**
     * Set when a load starts and cleared once the ready state reports the elapsed time, so that
     * report happens once per load.
     */
    private long startTime;

    VideoPresenter(Application application) {
        this.app = application;
        PlayerFactory factory = new PlayerFactory(application);
        player = factory.player;

        player.addListener((Player.EventListener) componentListener);
        player.addVideoListener(componentListener);

        cacheFactory = new CacheFactory(application);
        // Two retries per load with a one-second gap, and C.TIME_UNSET as the blacklist duration,
        // which tells ExoPlayer not to blacklist the failing track.
        loadErrorPolicy = new LoadErrorHandlingPolicy() {
            @Override
            public int getMinimumLoadableRetryCount(int dataType) {
                return 2;//最大尝试加载次数
            }

            @Override
            public long getBlacklistDurationMsFor(LoadErrorInfo loadErrorInfo) {
                return -9223372036854775807L;//C.TIME_UNSET
            }

            @Override
            public long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
                return 1000;//下一次加载的间隔时间（毫秒）
            }
        };

        // receiver is always null at this point, so each presenter registers its own listener;
        // PlayerManager.destroy unregisters it.
        if (receiver == null) {
            receiver = new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            this.app.registerReceiver(receiver, filter);
        }
    }


    /**
     * 网络状态变化处理
     */
    final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || !action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }

            //忽略注册后收到的第一次广播
            if (ignoreFirstBroadcast) {
                // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current
                // state at once; skipping that first delivery keeps construction from pausing or
                // resuming anything.
                ignoreFirstBroadcast = false;
                return;
            }
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            assert connectivityManager != null;
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    networkType = "mobile";
                    // On mobile data when it is not allowed, playback is paused once per process,
                    // marked for resume on Wi-Fi, and the view callback gets setMuted(true).
                    if (!allowMobile && !mobileDataWarned) {
                        mobileDataWarned = true;
                        pause();
                        pendingResume = true;
                        if (playViewCallback != null) {
                            playViewCallback.setMuted(true);
                        }
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = "wifi";
                    if (pendingResume) {
                        pendingResume = false;
                        if (playerView instanceof BaseVideoView) {
                            // pendingResume is already cleared here, so a view that is not visible
                            // stays stopped on this and later Wi-Fi broadcasts.
                            if (((BaseVideoView) playerView).getWindowVisibility() != View.VISIBLE) {
                                return;
                            }
                        }
                        if (playerView != null) {
                            // For "202" the stream URL cached in playUrls is reused; if none was
                            // fetched yet, nothing starts.
                            if (TextUtils.equals("202", type)) {
                                String playUrl = playUrls.get(vid);
                                if (!TextUtils.isEmpty(playUrl)) {
                                    playUrl(type, vid, playUrl, playerView);
                                }
                            } else {
                                playUrl(type, "", url, playerView);
                            }
                        }
                    }
                }
            } else {
                // When the network is lost after Wi-Fi, the same one-time warning path as mobile
                // data runs; after mobile it pauses, queues a resume and calls play() on the view
                // callback.
                if ("wifi".equals(networkType)) {
                    if (!allowMobile && !mobileDataWarned) {
                        mobileDataWarned = true;
                        pause();
                        pendingResume = true;
                        if (playViewCallback != null) {
                            playViewCallback.setMuted(true);
                        }
                    }
                } else if ("mobile".equals(networkType)) {
                    pause();
                    pendingResume = true;
                    if (playViewCallback != null) {
                        playViewCallback.play();
                    }
                }
                // "null" matches neither branch, so a repeated loss broadcast does nothing more.
                networkType = "null";
            }
        }
    }


    /**
     * 播放策略（type 为 "202" 时 url 参数为视频 id）
     */
    @SuppressLint("StaticFieldLeak")
    public final void play(String type, final String url, final PlayerViewController playerView) {
        boolean equals;
        if (TextUtils.equals("202", type)) {
            // Example: with this.type "202" and vid "abc", a call with type "202" and url "abc"
            // gives equals true; any other type compares whole URLs instead.
            equals = TextUtils.equals("202", this.type) && TextUtils.equals(vid, url);
        } else {
            equals = !TextUtils.equals("202", this.type) && TextUtils.equals(this.url, url);
        }
        // Media stored by the mobile-data branch below is not loaded yet, so it is not current.
        equals = equals && !pendingResume;
        playViewCallback = playerView.getPlayViewListener();
        boolean wifiConnected = NetworkUtils.isWifiConnected(app);
        ConnectivityManager connectivityManager =
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the device counts as offline, and the method returns at
        // the next check.
        boolean netWorkDisConnected = true;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            netWorkDisConnected = activeNetworkInfo == null || !activeNetworkInfo.isAvailable();
        }

        if (netWorkDisConnected) {
            if (playViewCallback != null) {
                playViewCallback.play();
            }
            return;
        }

        // An empty URL or id loads nothing and only signals resume() to the view callback.
        if (TextUtils.isEmpty(url)) {
            if (playViewCallback != null) {
                playViewCallback.resume();
            }
            return;
        }

        //网络播放处理
        if (!allowMobile && !wifiConnected && !mobileDataWarned) {
            // Taken once per process when mobile data is not allowed: the old view is released and
            // the target stored, but nothing is prepared until the Wi-Fi broadcast sees
            // pendingResume.
            pendingResume = true;
            mobileDataWarned = true;

            releaseCurrentView();
            this.type = type;
            if (TextUtils.equals("202", type)) {
                this.vid = url;
            } else {
                this.url = url;
            }
            this.playerView = playerView;

            if (playViewCallback != null) {
                playViewCallback.setMuted(false);
            }
            return;
        }

        if ("202".equals(type)) {
            if (equals) {
                switchView(playerView);
                return;
            }
            // A stream URL already fetched for this id skips the network request.
            final String playUrl = playUrls.get(url);

            if (!TextUtils.isEmpty(playUrl)) {
                playUrl(type, url, playUrl, playerView);
                return;
            }

            if (playViewCallback != null) {
                playViewCallback.release();
            }

            // Runs before type and vid change, so the old media's progress is saved under its own
            // key.
            releaseCurrentView();

            this.type = type;
            if (TextUtils.equals("202", type)) {
                this.vid = url;
            } else {
                this.url = url;
            }
            this.playerView = playerView;
            playerView.initialize(this, this);
            this.playViewCallback = playerView.getPlayViewListener();
            this.eventListener = playerView.getEventListener();

            // Marks the start of the fetch; it is reset below when the stream arrives.
            requestTime = System.currentTimeMillis();
            urlTask = new UrlFetchTask(app) {
                @Override
                protected void onStreamsLoaded(SparseArray<VideoStream> streams) {
                    if (streams == null) { //播放失败
                        if (!isCancelled() && playViewCallback != null) {
                            if (TextUtils.equals(VideoPresenter.this.vid, vid)) {
                                playViewCallback.resume();

                                if (VideoPresenter.this.eventListener != null) {
                                    VideoPresenter.this.eventListener.onBuffering();
                                }
                            }
                        }
                        return;
                    }

                    VideoStream videoStream = null;
                    // Picks the first entry in key order with height 360 and a positive bitrate.
                    // Example: keys 1 (360, bitrate 0), 2 (720) and 3 (360, bitrate 800000) choose
                    // key 3; with no match the first entry is used.
                    for (int i = 0; i < streams.size(); i++) {
                        VideoStream vs = streams.get(streams.keyAt(i));
                        if (vs.format.height == 360 && vs.format.bitrate > 0) {
                            videoStream = vs;
                            break;
                        }
                    }
                    if (videoStream == null) {
                        videoStream = streams.get(streams.keyAt(0));
                    }
                    if (videoStream != null) {
                        // The URL is cached even if this task was superseded, but playback starts
                        // only when this task is still urlTask and not cancelled.
                        playUrls.put(url, videoStream.url);
                        if (TextUtils.equals(VideoPresenter.this.vid, vid)) {
                            if (this == urlTask) {
                                if (!isCancelled()) {
                                    requestTime = System.currentTimeMillis();
                                    playUrl(type, url, videoStream.url, playerView);
                                } else {
                                    return;
                                }
                            }
                        }
                    } else {
                        if (playViewCallback != null) {
                            if (TextUtils.equals(VideoPresenter.this.vid, vid)) {
                                playViewCallback.resume();
                            }
                        }
                    }
                }
            };

            urlTask.decryptSignature = true;
            urlTask.loadComments = true;
            // Runs on the shared thread pool, so fetches can overlap; onStreamsLoaded decides
            // which result is used.
            urlTask.executeOnExecutor(UrlFetchTask.THREAD_POOL_EXECUTOR, url);
        } else {
            if (equals) {
                switchView(playerView);
                return;
            }
            playUrl(type, "", url, playerView);
        }
    }

    /**
     * 切换到另一个播放视图继续播放
     */
    private void switchView(PlayerViewController playerView) {
        // Does nothing when no view is attached or the view is unchanged; otherwise the output
        // moves to the new view, and handlePlayerState(true, ...) re-syncs its controls with the
        // current state.
        if (this.playerView != null && this.playerView != playerView) {
            PlayerControlView2.switchTargetView(player, this.playerView.getPlayerView(), playerView.getPlayerView());
            this.playerView = playerView;
            this.playerView.initialize(this, this);
            this.playViewCallback = this.playerView.getPlayViewListener();
            handlePlayerState(true, player.getPlaybackState());
        }
    }

    final void playUrl(String type, String vid, String videoUrl, PlayerViewController playerView) {
        // Starting a load consumes any pending resume and restarts the watched-time counter.
        pendingResume = false;
        playedMillis = 0;
        lastTickTime = System.currentTimeMillis();

        // Must run before type, vid and url are overwritten, because recordProgress keys the old
        // position by them.
        releaseCurrentView();

        eventListener = playerView.getEventListener();
        if (eventListener != null) {
            eventListener.onPlayStart();
        }

        // Read by handlePlayerState when the ready state arrives, to report the time from here to
        // ready.
        startTime = System.currentTimeMillis();

        this.type = type;
        if (TextUtils.equals("202", type)) {
            this.vid = vid;
        } else {
            this.url = videoUrl;
        }
        this.playerView = playerView;
        this.playerView.initialize(this, this);
        this.playViewCallback = playerView.getPlayViewListener();

        Uri videoUri = Uri.parse(videoUrl);
        MediaSource mediaSource;
        // Util.inferContentType infers the stream kind from the URI; each branch builds the matching media source
        // with the same cache-backed factory and retry policy.
        int type1 = Util.inferContentType(videoUri);
        // 0: DASH, 1: SmoothStreaming, 2: HLS, 4: 其他 (C.TYPE_OTHER)
        switch (type1) {
            case 0: {
                DashMediaSource.Factory dashMediaSourceFactory = new DashMediaSource.Factory(cacheFactory);
                dashMediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorPolicy);
                mediaSource = dashMediaSourceFactory.createMediaSource(videoUri);
                break;
            }
            case 1: {
                SsMediaSource.Factory ssMediaSourceFactory = new SsMediaSource.Factory(cacheFactory);
                ssMediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorPolicy);
                mediaSource = ssMediaSourceFactory.createMediaSource(videoUri);
                break;
            }
            case 2: {
                HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(cacheFactory);
                hlsMediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorPolicy);
                mediaSource = hlsMediaSourceFactory.createMediaSource(videoUri);
                break;
            }
            case C.TYPE_OTHER:
                ProgressiveMediaSource.Factory extractorMediaSourceFactory = new ProgressiveMediaSource.Factory(cacheFactory);
                extractorMediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorPolicy);
                mediaSource = extractorMediaSourceFactory.createMediaSource(videoUri);
                break;

            default:
                // Util.inferContentType also returns 3 (RTSP), which this player does not load.
                throw new IllegalStateException("Unsupported type: " + type1);
        }
        player.setPlayWhenReady(true);

        // Uses the same key rule as recordProgress, so a position saved for this id or URL is
        // found here.
        String tag = TextUtils.equals("202", this.type) ? this.vid : this.url;
        Pair<Integer, Long> windowAndPosition = playPositions.get(tag);
        if (windowAndPosition == null) {
            // Without a saved position the player resets its position and state; with one, the
            // seek comes first and passing false for both resets keeps it.
            player.prepare(mediaSource, true, true);
        } else {
            //恢复播放记录
            player.seekTo(windowAndPosition.first, windowAndPosition.second);
            player.prepare(mediaSource, false, false);
        }
        this.playerView.start();
    }

    private void releaseCurrentView() {
        // Only with a view attached: progress is recorded, overlays come back, and stop(true)
        // resets the player and drops its media.
        if (playerView != null) {
            recordProgress();
            playerView.showOverlays();
            player.stop(true);
        }
    }

    public final void stop() {
        pendingResume = false;
        // The pending fetch is cancelled and progress saved before url, vid and type are cleared,
        // since the save needs them.
        if (urlTask != null) {
            urlTask.cancel(true);
        }
        recordProgress();
        url = "";
        vid = "";
        type = "";
        player.setPlayWhenReady(false);
        player.stop(true);
        if (playerView != null) {
            playerView.showOverlays();
        }
        playerView = null;
        playViewCallback = null;
    }

    final void recordProgress() {
        String tag;
        if (TextUtils.equals("202", type)) {
            tag = vid;
        } else {
            tag = url;
        }
        if (!TextUtils.isEmpty(tag)) {
            int windowIndex = player.getCurrentWindowIndex();
            long timelinePosition = player.getCurrentPosition();
            // getDuration returns C.TIME_UNSET, a large negative value, while the duration is
            // unknown, so this branch also clears the entry then.
            if (timelinePosition >= player.getDuration()) {// If the timeline position is at the end, don't record any progress.
                clearProgress();
            } else {
                Pair<Integer, Long> previous = playPositions.get(tag);
                // Example: saved 12000 ms against current 12600 ms differs by 600, so neither the
                // position nor the watched time is reported; at 13200 ms both are.
                if (previous != null && Math.abs(previous.second - timelinePosition) < 1000) { //if current timelinePosition change isn't big enough
                    return;
                }
                accumulatePlayTime();

                if (eventListener != null) {
                    // Watched time is reported and reset only when an event listener exists;
                    // otherwise it keeps accumulating.
                    eventListener.onProgressUpdate(playedMillis, player.getDuration());
                    playedMillis = 0;
                }

                Pair<Integer, Long> position = new Pair<>(windowIndex, timelinePosition);
                playPositions.put(tag, position);
            }
        }
    }

    private void accumulatePlayTime() {
        // Example: while ticking, lastTickTime 10000 and now 13500 adds 3500 ms; when not ticking
        // the gap is dropped and only the timestamp moves.
        long elapsedTime = System.currentTimeMillis() - lastTickTime;
        if (ticking) {
            playedMillis += elapsedTime;
        }
        lastTickTime = System.currentTimeMillis();
    }

    private void clearProgress() {
        String tag = TextUtils.equals("202", type) ? vid : url;
        playPositions.remove(tag);
    }

    @Override
    public final Player getPlayer() {
        return player;
    }

    private final class ComponentListener implements VideoListener, Player.EventListener {

        // VideoListener implementation
        @Override
        public final void onRenderedFirstFrame() {
            new StringBuilder("首帧时间").append(System.currentTimeMillis() - requestTime);
        }


        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Float division, so a zero height gives NaN or infinity instead of throwing, and both
            // count as not vertical. 1280x720 gives 1.78 (not vertical); 720x1280 gives 0.56 and
            // 4:3 gives 1.33 (both vertical).
            float videoRatio = (width * 1.0f) / height;
            if (playerView != null) {
                playerView.setVerticalFullScreen(videoRatio < 1.5);
            }
            BaseVideoView.PlaybackEventListener eventListener = null;
            if (playerView != null) {
                eventListener = playerView.getEventListener();
            }
            if (eventListener != null) {
                eventListener.onSizeChanged(width, height);
            }
        }

        // Player.EventListener implementation

        @Override
        public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            new StringBuilder("ComponentListener+onPlayerStateChanged").append(playbackState).append("====").append(playWhenReady);

            // Time since the last tick is counted under the old ticking value before it changes,
            // so only ready-and-playing time counts.
            accumulatePlayTime();
            ticking = playWhenReady && playbackState == 3;
            if (playbackState == 3) {// ready
                if (playWhenReady) {
                    lastTickTime = System.currentTimeMillis();
                } else {
                    accumulatePlayTime();
                }
            }
            // At the end the remaining watched time is flushed here, because recordProgress clears
            // the entry at the end instead of reporting.
            if (playbackState == 4) {// ended
                accumulatePlayTime();

                if (eventListener != null) {
                    eventListener.onProgressUpdate(playedMillis, player.getDuration());
                    playedMillis = 0;
                }
            }

            handlePlayerState(playWhenReady, playbackState);
        }

        @Override
        public final void onPlayerError(ExoPlaybackException error) {
            // Any playback error only signals resume() to the view callback; the player itself is
            // left as it is.
            if (playViewCallback != null) {
                playViewCallback.resume();
            }
        }


        @Override
        public final void onSeekProcessed() {
            new StringBuilder("ComponentListener+onSeekProcessed").append(player.getCurrentPosition());
        }

    }


    public final void resume() {
        // Acts only after PlayerManager.pause set paused; pause() below does not set it, so a
        // plain pause is not undone here.
        if (paused) {
            paused = false;
            lastTickTime = System.currentTimeMillis();
            player.setPlayWhenReady(true);

            handlePlayerState(true, player.getPlaybackState());
        }
    }

    /**从默认位置重新开始播放*/
    @Override
    public void onEvent() {
        if (player != null) {
            // C.TIME_UNSET as the position seeks to the default start of the current window.
            player.seekTo(-9223372036854775807L);
        }
        lastTickTime = System.currentTimeMillis();
        player.setPlayWhenReady(true);
    }

    public final void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }


    /**
     * Maps ExoPlayer states 1 (idle), 2 (buffering), 3 (ready) and 4 (ended) to calls on the view
     * and its callback.
     */
    final void handlePlayerState(boolean playWhenReady, int state) {
        switch (state) {
            case 1: {// idle
                if (playerView != null) {
                    playerView.release();
                }
                break;
            }
            case 2: {// buffering
                if (playWhenReady) {
                    if (playViewCallback != null) {
                        playViewCallback.release();
                    }
                }
                break;
            }
            case 3: {// ready
                // startTime is nonzero only until the first ready state after playUrl, so
                // onPositionChanged receives the load-to-ready time once.
                if (this.eventListener != null && this.startTime != 0) {
                    long playerStartTime = System.currentTimeMillis() - this.startTime;
                    this.eventListener.onPositionChanged(playerStartTime);
                    this.startTime = 0;
                }
                if (playViewCallback != null) {
                    playViewCallback.pause();
                }
                break;
            }
            case 4: {// ended
                if (this.eventListener != null && playWhenReady) {
                    this.eventListener.onSeek(player.getDuration());
                }
                // Ended media loses its saved position, so the next play starts from the
                // beginning.
                clearProgress();
                if (playViewCallback != null) {
                    playViewCallback.stop();
                }
                if (playerView != null) {
                    playerView.release();
                }
                break;
            }
        }
    }

}
