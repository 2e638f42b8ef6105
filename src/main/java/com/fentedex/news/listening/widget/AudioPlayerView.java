/*
 * Floating, draggable mini player that spins the current article's cover while audio plays and
 * fills a circular progress ring from a self-rescheduling tick. setPlayer registers an inner
 * ExoPlayer event listener whose state changes start or stop the spin and the tick, and whose item
 * transitions reload the cover and may show a one-time network tip. Drags are claimed in
 * onInterceptTouchEvent and applied in onTouchEvent. On release the dock side and vertical offset
 * go into static fields, which resetPosition applies when showPlayer runs. Bus subscriptions live
 * from attach to detach.
 */
package com.fentedex.news.listening.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.PlayEvent;
import com.fentedex.news.listening.PlayerListener;
import com.fentedex.news.listening.PositionEvent;
import com.fentedex.news.listening.ProgressCallback;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.SubscribeOnTransformer;
import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.widget.CircleImageView;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.news.player.util.NetworkUtils;
import com.transsnet.news.more.common.R;

import java.util.List;

/**
 * 播放器浮窗
 */

public class AudioPlayerView extends ConstraintLayout {

    volatile boolean dragging;
    // Read and cleared by PlayerStateConsumer: a pause that arrives while it is set shows as playing.
    boolean resumePending;

    /**
     * These fields are static, so progress, play state, dock side and vertical offset outlive any
     * one view and are shared by all instances; the initial playState 2 is one that showPlayer
     * treats as paused.
     */
    static volatile int progress;
    static int playState = 2;
    /**
     * Set once the network tip has been shown, so it appears at most once while the class stays
     * loaded.
     */
    private static boolean noWifiTipShown;
    static boolean dockedStart = true;
    static float savedTranslationY;

    private PlayerListener stateListener;
    ListeningPlayer player;
    private ProgressCallback tickListener;

    /**
     * touchX and touchY are the grab point a drag moves from; downX and downY only measure the
     * slop before a drag is claimed.
     */
    private float touchX;
    private float touchY;
    private float downX;
    private float downY;

    private ValueAnimator rotateAnimator;

    private CircleImageView coverImage;

    private CircleProgressView foldProgressView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverImage = (CircleImageView) findViewById(R.id.image);
        findViewById(android.support.design.R.id.container).setOnClickListener(new AudioPlayerClickListener(this));
        foldProgressView = (CircleProgressView) findViewById(R.id.audio_player_fold_progress_view);

        // Listeners are created only after inflation; until then setPlayer finds both listener
        // fields null and registers neither.
        tickListener = new AudioPlayerProgressListener(this);
        playerListener = new PlayerEventListener();
        stateListener = new PlayerResetCallback(this);
    }

    PopupWindow noWifiTip;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both bus subscriptions go into disposables and last only while attached;
        // onDetachedFromWindow hands the composite to RxBus.disposeComposite.
        io.reactivex.disposables.Disposable playerDisposable = RxBus.SingletonHolder.getInstance().toObservable(PlayEvent.class)
                .compose(SubscribeOnTransformer.instance)
                .subscribe(new PlayerViewRefresher(this));
        io.reactivex.disposables.Disposable paneViewDisposable = RxBus.SingletonHolder.getInstance().toObservable(PositionEvent.class)
                .compose(SubscribeOnTransformer.instance)
                .subscribe(new PlayerStateConsumer(this));
        disposables.addAll(playerDisposable, paneViewDisposable);
    }


    /**
     * 封面旋转动画
     */
    private void startRotation() {
        // Built once and reused: a linear 0 to 360 degree sweep every 6 seconds, repeated forever,
        // written to the cover's rotation.
        if (rotateAnimator == null) {
            rotateAnimator = ValueAnimator.ofFloat(0f, 360f);
            rotateAnimator.setDuration(6000);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float angle = (Float) animation.getAnimatedValue();
                    coverImage.setRotation(angle);
                }
            });
        }

        rotateAnimator.start();
    }

    private void pauseRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.pause();
        }
    }

    /**
     * Uses the first image URL of the current article, or the default follow drawable when the
     * list is null or empty; without a player or current article nothing changes.
     */
    private void loadCover() {
        if (player == null) {
            return;
        }
        ListArticle listArticle = player.getCurrentArticle();
        if (listArticle == null) {
            return;
        }

        List<String> imgUrls = listArticle.imgUrls;
        if (imgUrls == null || imgUrls.isEmpty()) {
            coverImage.setImageResource(R.drawable.ic_follow_default);
        } else {
            ImageLoadUtils.loadImage(getContext(), imgUrls.get(0), coverImage, R.drawable.ic_follow_default, R.drawable.ic_follow_default);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaches the player listener and stops the animator, dropping its listeners so no
        // further update touches coverImage, before releasing the bus subscriptions.
        removePlayerListener();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator.removeAllListeners();
            rotateAnimator.removeAllUpdateListeners();
        }

        RxBus.disposeComposite(disposables);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        if (getParent() != null) {
            // Stops every ancestor from intercepting, so a scrolling parent cannot take the
            // gesture from the player.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag is claimed once the integer deltas squared sum past 64, i.e. beyond 8
                // px (6 and 6 gives 72); the current point then becomes the drag origin for
                // onTouchEvent.
                int deltaX = (int) Math.abs(ev.getX() - downX);
                int deltaY = (int) Math.abs(ev.getY() - downY);
                //大于8个像素
                if (deltaX * deltaX + deltaY * deltaY > 64) {
                    touchX = ev.getX();
                    touchY = ev.getY();
                    return true;
                }
            default:
                break;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every event is consumed so the drag keeps receiving moves and the release.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = e.getX();
                touchY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The origin is not advanced: getX() is relative to the view, which already moves
                // with the translation, so the offset from the grab point is exactly the step
                // still to apply.
                float deltaX = e.getX() - touchX;
                float deltaY = e.getY() - touchY;
                setTranslationX(getTranslationX() + deltaX);
                setTranslationY(getTranslationY() + deltaY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                /**
                 * 记住位置, 在两侧
                 */

                float translationX = getTranslationX();
                // In Arabic the layout is mirrored, so the sign is flipped to keep positive
                // meaning a move toward the end side.
                if (TextUtils.equals(CountryManager.getLanguageCode(), "ar")) {
                    translationX = -translationX;
                }

                // With width 100 on a 1080 px screen, a move toward the end past 490 px clears
                // dockedStart, and a move toward the start past 490 px sets it; shorter drags keep
                // the previous side.
                if (translationX > 0) {
                    if (getWidth() / 2 + (int)translationX > DimenUtils.getScreenWidth(getContext()) / 2) {
                        dockedStart = false;
                    }
                } else {
                    if (getWidth() / 2 - (int)translationX > DimenUtils.getScreenWidth(getContext()) / 2) {
                        dockedStart = true;
                    }
                }

                /**
                 * 记住Y的位置, 检查是否在边界范围内
                 */

                savedTranslationY = getTranslationY();
                // Only the saved offset is clamped to the usable height (screen minus status bar),
                // not the live translation: with 1920 px usable and a 100 px view it may rise at
                // most 1436 px and sink at most 384 px.
                double maxY = DimenUtils.getScreenHeight(getContext()) - DimenUtils.getStatusBarHeight(getContext());
                if (-savedTranslationY > maxY * 0.8 - getHeight()) {
                    savedTranslationY = (float) -(maxY * 0.8 - getHeight());
                } else if (savedTranslationY > maxY * 0.2) {
                    savedTranslationY = (float) (maxY * 0.2);
                }

                // The PlayerViewRefresher subscribed in onAttachedToWindow receives this event.
                RxBus.SingletonHolder.getInstance().post(new PlayEvent());
                break;
            default:
                break;
        }
        return true;
    }

    public void setPlayer(ListeningPlayer player) {
        // Ignoring null and the current player keeps listeners from being added twice to the same
        // player; the cover is loaded before listeners are registered.
        if (player == null || this.player == player) {
            return;
        }

        this.player = player;
        loadCover();

        if (this.player != null) {
            if (playerListener != null) {
                this.player.addPlayerListener(playerListener);
            }

            if (stateListener != null) {
                this.player.addListener(stateListener);
            }
        }
    }

    private Player.EventListener playerListener;

    public final void showPlayer() {
        setVisibility(VISIBLE);
        resetPosition();
        // Only playState 0 starts the spin; -1 and 1 to 6 pause it, and any other value leaves the
        // animator as it is. The ring is then redrawn from the shared progress.
        switch (playState) {
            case -1:
            case 6:
                pauseRotation();
                break;
            case 0:
                startRotation();
                break;
            case 1:
            case 4:
                pauseRotation();
                break;
            case 2:
            case 5:
                pauseRotation();
                break;
            case 3:
                pauseRotation();
                break;
            default:
                break;
        }
        foldProgressView.setProgress(AudioPlayerView.progress);
    }

    /**
     * 隐藏
     */

    public final void hidePlayer() {
        // Pauses the player only when isActive() is true. The pending progress tick is cancelled in
        // every case.
        if (player != null && player.isActive()) {
            player.pause();
        }
        this.removeCallbacks(progressTick);
        setVisibility(GONE);
    }

    /**
     * 恢复播放器的进度
     */

    public final void applyProgress(int progress) {
        // -1 keeps the stored progress and only redraws it; any other value, such as 42, is stored
        // in the shared static field first.
        if (progress != -1) {
            this.progress = progress;
        }
        foldProgressView.setProgress(this.progress);
    }

    public void setProgress(int p) {
        // Unlike applyProgress, every value, including -1, is drawn and stored.
        foldProgressView.setProgress(p);
        this.progress = p;
    }

    /**
     * 对外的进度刷新方法
     */

    public final long refreshProgress() {
        // Returns the position in ms, or 0 without a player or with an empty timeline.
        long pos = 0;
        if (this.player != null) {
            Timeline selector = this.player.getTimeline();
            /**
             * 加载播放进度
             */

            if (selector != null && !selector.isEmpty()) {
                pos = this.player.getPosition();
            }
        }
        // Removing the pending tick first keeps at most one queued.
        this.removeCallbacks(progressTick);
        // A missing player counts as state 1; ExoPlayer states 1 (idle) and 4 (ended) end the tick
        // cycle, which also keeps player non-null below.
        int buffered =  this.player == null ? 1 : this.player.getPlaybackState();
        if (buffered != 1 && buffered != 4) {
            long delayMillis; //下次回调的时间间隔
            // When ready and set to play, the delay targets the next whole interval of media time.
            // At 1x the interval is 1000 and position 2300 gives 700 ms. At 0.5x round(2) is 2, so
            // the interval is 500; position 2300 gives 200, scaled to 400 ms of wall time. Paused
            // or buffering polls every second.
            if (player.getPlayWhenReady() && buffered == 3) {
                float playbackSpeed = player.getPlaybackParameters().speed;
                if (playbackSpeed <= 0.1f) {
                    delayMillis = 1000;
                } else if (playbackSpeed <= 5.0f) {
                    // A delay under a fifth of the interval moves to the next boundary: at 2x,
                    // round(0.5) is 1, so the interval is 1000; position 2950 gives 50, then 1050,
                    // then 525 ms. Speeds at or below 0.1 poll every 1000 ms, above 5 every 200
                    // ms.
                    long interval = 1000 / Math.max(1,
                            Math.round(1 / playbackSpeed));
                    delayMillis = interval - pos % interval;
                    if (delayMillis < interval / 5L) {
                        delayMillis += interval;
                    }
                    if (playbackSpeed != 1) {
                        delayMillis = (long) (delayMillis / playbackSpeed);
                    }
                } else {
                    delayMillis = 200;
                }
            } else {
                delayMillis = 1000;
            }
            postDelayed(progressTick, delayMillis);
        }
      return pos;
  }

    public static void setPlayState(int state) {
        // -1 is ignored, so the last real state is kept for showPlayer.
        if (state != -1) {
            playState = state;
        }
    }

    /**
     * 周期性调用的任务
     */

    final Runnable progressTick = new Runnable() {
        @Override
        public final void run() {
            // refreshProgress re-posts this same runnable, so each run queues the next until
            // playback stops; position and duration then go to tickListener.
            long position = refreshProgress();
            if (tickListener != null && player != null) {
                tickListener.onProgress(position, player.getDuration());
            }
        }
    };

    /**
     * 删除隐藏引导提示
     */

    final Runnable dismissTip = new Runnable() {
        @Override
        public final void run() {
            // Any exception from dismissing is printed instead of propagating on the UI thread.
            try {
                if (noWifiTip != null && noWifiTip.isShowing()) {
                    noWifiTip.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final class PlayerEventListener implements Player.EventListener {

        public final void a() {
        }

        @Override
        public final void onTimelineChanged(Timeline tracks, int reason) {
        }


        @Override
        public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // ExoPlayer state 3 is ready; ready with playWhenReady counts as playing and starts
            // the spin, reloads the cover and runs a tick at once. Every other combination pauses
            // the spin and cancels the pending tick.
            if (playWhenReady && playbackState == 3) {
                startRotation();
                loadCover();
                //真正开始播放
                post(progressTick);
            } else {
                pauseRotation();
                removeCallbacks(progressTick);
            }
        }

        public final void b() {
        }
        public final void c() {
        }
        public final void d() {
        }
        public final void e() {
        }
        @Override
        public final void onSeekProcessed() {
        }

        @Override
        public final void onPositionDiscontinuity(int sourceId) {
            if (player == null) {
                return;
            }
            // The cover reloads for every discontinuity; only sourceId 0, ExoPlayer's period
            // transition to another item, also resets progress and checks the network.
            loadCover();
            switch (sourceId) {
                case 0:
                    setProgress(0);

                    // Network type 0 shows a toast and 1 shows nothing. Any other type shows the
                    // popup tip, once per class load and only while this view's window has focus.
                    switch (NetworkUtils.getNetworkType(getContext())) {
                        case 0:
                            ToastUtils.showToastRes(R.string.listen_no_network_tips);
                            break;
                        case 1:
                            break;
                        default:
                            if (!noWifiTipShown && AudioPlayerView.this.hasWindowFocus()) {
                                View contentView = View.inflate(getContext(), R.layout.layout_listening_no_wifi_tip, null);
                                noWifiTip = new PopupWindow(contentView);
                                noWifiTip.setOutsideTouchable(true);
                                noWifiTip.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                                noWifiTip.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                                noWifiTip.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                int[] position = new int[2];
                                getLocationOnScreen(position);

                                // measure(0, 0) uses unspecified specs so the tip's natural height
                                // is known before showing, placing it just above the view; x
                                // shifts 10 dp right when docked at the start, 10 dp left
                                // otherwise.
                                contentView.measure(0, 0);
                                int height = contentView.getMeasuredHeight();

                                int x = position[0] + DimenUtils.dp2px(getContext(), 10) * (dockedStart ? 1 : -1);
                                noWifiTip.showAtLocation(AudioPlayerView.this, Gravity.START | Gravity.TOP,
                                        x,
                                        position[1] - height);

                                contentView.findViewById(R.id.listening_auto_play_view)
                                        .setOnClickListener(new AutoplayClickListener(AudioPlayerView.this));
                                contentView.findViewById(R.id.listening_pause_view)
                                        .setOnClickListener(new PauseClickListener(AudioPlayerView.this));
                                // The tip closes itself after 5 seconds via dismissTip; the shown
                                // flag is set only here, so an attempt without focus is retried on
                                // the next transition.
                                postDelayed(dismissTip, 5000);
                                noWifiTipShown = true;

                                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                                builder.referrer = "listen_player_notification";
                                AnalyticsReporter.reportEvent(builder.build());
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void onPlayerError(ExoPlaybackException error) {
            // State 6 makes showPlayer keep the cover paused; the shared progress is zeroed but
            // the ring is not redrawn here.
            playState = 6;
            progress = 0;
        }
    }

    /**
     * 恢复位置
     */

    final void resetPosition() {
        // The drag's horizontal offset is dropped and the view is re-anchored by constraint to the
        // parent's start or end with a 16 dp margin, per dockedStart; the clamped vertical offset
        // from the last drag is restored.
        setTranslationX(0);
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if (dockedStart) {
            layoutParams.endToEnd = LayoutParams.UNSET;
            layoutParams.startToStart = LayoutParams.PARENT_ID;
            layoutParams.setMarginStart(DimenUtils.dp2px(getContext(), 16));
        } else {
            layoutParams.startToStart = LayoutParams.UNSET;
            layoutParams.endToEnd = LayoutParams.PARENT_ID;
            layoutParams.setMarginEnd(DimenUtils.dp2px(getContext(), 16));
        }
        setLayoutParams(layoutParams);
        setTranslationY(savedTranslationY);
    }

    /**
     * 解除Listener
     */

    final void removePlayerListener() {
        // Only the Player.EventListener is detached here; the ListeningPlayer listener from
        // setPlayer is not touched.
        if (this.player != null && this.playerListener != null) {
            this.player.removePlayerListener(playerListener);
        }
    }

    /**
     * Holds the bus subscriptions made in onAttachedToWindow.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public AudioPlayerView(Context context) {
        this(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
