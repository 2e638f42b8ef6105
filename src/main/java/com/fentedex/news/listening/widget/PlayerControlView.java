/*
 * Podcast playback control bar built on ExoPlayer's Player. It inflates a layout with a time bar,
 * time labels and previous, play, pause and next buttons, and mirrors the state of whatever Player
 * is set through setPlayer. A single ComponentListener receives player events, scrub events and
 * button clicks, and calls updateNavigation, updatePlayPauseButtons and updateProgress, each of
 * which returns early unless the view is visible and attached. While playback is neither idle nor
 * ended, updateProgress reposts itself on the view's queue. User actions go through a
 * ControlDispatcher, and setPlayer must run on the main thread.
 */
package com.fentedex.news.listening.widget;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.RepeatModeUtil;
import com.google.android.exoplayer2.util.Util;
import com.transsnet.news.more.common.R;

import java.util.Arrays;
import java.util.Formatter;
import java.util.Locale;

public class PlayerControlView extends FrameLayout {

    /**
     * Declares no methods; the listener is only stored.
     */
    public interface VisibilityListener {

    }

    /**
     * formatBuilder and formatter are reused for every time string, with Locale.US fixing the
     * digit format.
     */
    private final StringBuilder formatBuilder;
    private final Formatter formatter;
    private final ComponentListener componentListener;
    /**
     * Has to stay one Runnable instance, so removeCallbacks can cancel the pending refresh before
     * a new one is posted.
     */
    private final Runnable updateProgressAction;
    private final Runnable hideAction;

    @Nullable
    private PlaybackPreparer playbackPreparer;
    private ControlDispatcher controlDispatcher;
    private VisibilityListener visibilityListener;
    /**
     * Called when the play button leaves the player idle; it is invoked with no null check, so it
     * must be set before such a click.
     */
    kotlin.jvm.functions.Function0<kotlin.Unit> playWhenIdleListener;

    private View topView;
    private ImageView backView;
    private TextView titleView;

    /**
     * fullscreen props
     */
    private AppCompatImageView fullScreenView;

    private @DrawableRes
    int fullScreenIconRes = R.drawable.full_screen;
    private DefaultTimeBar timeBar;
    private TextView currentTimeView;
    private TextView durationView;
    private LinearLayout downloadView;
    private TextView fileSizeView;
    private ImageView previousButton;
    private ImageView pauseButton;
    private ImageView playButton;
    private ImageView nextButton;
    private View moreView;
    private LinearLayout playlistView;
    private Player player;
    /**
     * The effective mode: true only when showMultiWindowTimeBar is set and the current timeline
     * passes canShowMultiWindowTimeBar.
     */
    private boolean multiWindowTimeBarEnabled;
    private boolean showMultiWindowTimeBar;
    /**
     * While true, updateProgress leaves currentTimeView to onScrubMove so the label follows the
     * finger.
     */
    private boolean scrubbing;
    private int rewindIncrementMs;
    private int fastForwardIncrementMs;
    private int showTimeoutMs;
    private int repeatToggleModes;
    /**
     * Uptime at which the hide callback is due, or TIME_UNSET; onAttachedToWindow uses it to post
     * only the remaining delay.
     */
    private long hideAtMs;
    private boolean showShuffleButton;
    private boolean attachedToWindow;

    /**
     * window and period are reused as out-parameters for every Timeline lookup, avoiding an
     * allocation per call.
     */
    private final Timeline.Window window;
    private final Timeline.Period period;

    /**
     * Marker arrays reused between refreshes; only the first totalAdGroupCount entries are
     * meaningful. The extra arrays hold markers appended after the timeline's own, and all four
     * start empty.
     */
    private long[] adGroupTimesMs;
    private boolean[] playedAdGroups;
    private long[] extraAdGroupTimesMs;
    private boolean[] extraPlayedAdGroups;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults: 5s rewind, 15s fast forward, 5s hide timeout, no repeat toggling and no hide
        // deadline.
        rewindIncrementMs = 5000;
        fastForwardIncrementMs = 15000;
        showTimeoutMs = 5000;
        repeatToggleModes = RepeatModeUtil.REPEAT_TOGGLE_MODE_NONE;
        hideAtMs = C.TIME_UNSET;
        showShuffleButton = false;
        period = new Timeline.Period();
        window = new Timeline.Window();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.US);
        adGroupTimesMs = new long[0];
        playedAdGroups = new boolean[0];
        extraAdGroupTimesMs = new long[0];
        extraPlayedAdGroups = new boolean[0];
        componentListener = new ComponentListener();
        controlDispatcher = new DefaultControlDispatcher();
        updateProgressAction = this::updateProgress;
        // The timeout callback does not hide anything in this view.
        hideAction = () -> {
        };
        inflate(context, R.layout.activity_podcast_detail_control, this);
        // The container takes focus only when no child wants it.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        timeBar = findViewById(R.id.timeBar);
        currentTimeView = findViewById(R.id.tvCurrent);
        durationView = findViewById(R.id.tvDuration);
        downloadView = findViewById(R.id.download);
        fileSizeView = findViewById(R.id.fileSize);
        previousButton = findViewById(R.id.ivPre);
        pauseButton = findViewById(R.id.ivPause);
        playButton = findViewById(R.id.ivPlay);
        nextButton = findViewById(R.id.ivNext);
        playlistView = findViewById(R.id.playlist);
        // Views missing from the layout come back null and are skipped, and later code null-checks
        // them the same way.
        if (timeBar != null) {
            timeBar.addListener(componentListener);
        }
        if (playButton != null) {
            playButton.setOnClickListener(componentListener);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(componentListener);
        }
        if (previousButton != null) {
            previousButton.setOnClickListener(componentListener);
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(componentListener);
        }
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Sets the {@link Player} to control.
     *
     * @param player The {@link Player} to control.
     */
    public void setPlayer(@Nullable Player player) {
        // Player callbacks and the view updates they trigger touch views, so both this call and
        // the player's application looper must be on the main thread.
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
        Assertions.checkArgument(player == null || player.getApplicationLooper() == Looper.getMainLooper());
        // Setting the same player again is a no-op, which avoids adding the listener twice.
        if (this.player == player) {
            return;
        }
        // The old player is unhooked first, so its events stop driving this view.
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(componentListener);
        }
        // Refreshes buttons and progress for the new player; each step is skipped while the view
        // is hidden or detached.
        updateAll();
    }

    /**
     * Sets whether the time bar should show all windows, as opposed to just the current one. If the
     * timeline has a window with unknown duration or more than 100 windows the time bar will fall
     * back to showing a single window.
     *
     * @param showMultiWindowTimeBar Whether the time bar should show all windows.
     */
    public void setShowMultiWindowTimeBar(boolean showMultiWindowTimeBar) {
        this.showMultiWindowTimeBar = showMultiWindowTimeBar;
        // Without a player this leaves the mode unchanged until the next timeline change
        // recomputes it.
        updateTimeBarMode();
    }

    /**
     * Sets the {@link VisibilityListener}.
     */
    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /**
     * Sets the {@link PlaybackPreparer}.
     *
     * @param playbackPreparer The {@link PlaybackPreparer}.
     */
    public void setPlaybackPreparer(@Nullable PlaybackPreparer playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
    }

    /**
     * Sets the {@link ControlDispatcher} to use for user interaction.
     *
     * @param controlDispatcher The {@link ControlDispatcher}, or null to use {@link
     *                          DefaultControlDispatcher}.
     */
    public void setControlDispatcher(@Nullable ControlDispatcher controlDispatcher) {
        this.controlDispatcher = controlDispatcher == null ? new DefaultControlDispatcher() : controlDispatcher;
    }

    /**
     * Sets the rewind increment in milliseconds.
     *
     * @param rewindMs The rewind increment in milliseconds. A non-positive value disables rewinding.
     */
    public void setRewindIncrementMs(int rewindMs) {
        // A non-positive value makes dispatchKeyEvent ignore the rewind key.
        this.rewindIncrementMs = rewindMs;
        updateNavigation();
    }

    /**
     * Sets the fast forward increment in milliseconds.
     *
     * @param fastForwardMs The fast forward increment in milliseconds. A non-positive value disables
     *                      fast forwarding.
     */
    public void setFastForwardIncrementMs(int fastForwardMs) {
        this.fastForwardIncrementMs = fastForwardMs;
        updateNavigation();
    }

    /**
     * Returns the playback controls timeout.
     *
     * @return The duration in milliseconds.
     */
    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    /**
     * Sets the playback controls timeout.
     *
     * @param showTimeoutMs The duration in milliseconds. A non-positive value clears the timeout.
     */
    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
        // Only a visible view restarts its timer with the new length.
        if (isVisible()) {
            // Reset the timeout.
            resetHideCallbacks();
        }
    }

    /**
     * Returns which repeat toggle modes are enabled.
     *
     * @return The currently enabled {@link RepeatModeUtil.RepeatToggleModes}.
     */
    public int getRepeatToggleModes() {
        return repeatToggleModes;
    }

    /**
     * Sets which repeat toggle modes are enabled.
     *
     * @param repeatToggleModes A set of {@link RepeatModeUtil.RepeatToggleModes}.
     */
    public void setRepeatToggleModes(@RepeatModeUtil.RepeatToggleModes int repeatToggleModes) {
        // If the enabled toggle modes exclude the player's current repeat mode, the player is
        // moved to an allowed one: NONE forces OFF, ONE-only turns ALL into ONE, ALL-only turns
        // ONE into ALL; other combinations leave the mode alone.
        this.repeatToggleModes = repeatToggleModes;
        if (player != null) {
            @Player.RepeatMode
            int currentMode = player.getRepeatMode();
            if (repeatToggleModes == RepeatModeUtil.REPEAT_TOGGLE_MODE_NONE && currentMode != Player.REPEAT_MODE_OFF) {
                controlDispatcher.dispatchSetRepeatMode(player, Player.REPEAT_MODE_OFF);
            } else if (repeatToggleModes == RepeatModeUtil.REPEAT_TOGGLE_MODE_ONE && currentMode == Player.REPEAT_MODE_ALL) {
                controlDispatcher.dispatchSetRepeatMode(player, Player.REPEAT_MODE_ONE);
            } else if (repeatToggleModes == RepeatModeUtil.REPEAT_TOGGLE_MODE_ALL && currentMode == Player.REPEAT_MODE_ONE) {
                controlDispatcher.dispatchSetRepeatMode(player, Player.REPEAT_MODE_ALL);
            }
        }
    }

    /**
     * Returns the stored shuffle button flag.
     */
    public boolean getShowShuffleButton() {
        return showShuffleButton;
    }

    /**
     * Stores the shuffle button flag.
     *
     * @param showShuffleButton Whether the shuffle button is shown.
     */
    public void setShowShuffleButton(boolean showShuffleButton) {
        this.showShuffleButton = showShuffleButton;
    }

    private boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Cancels any pending hide. A positive timeout records the deadline, for example 5,000 ms at
     * uptime 10,000 gives 15,000, but the callback is posted only when attached; otherwise the
     * deadline is cleared.
     */
    private void resetHideCallbacks() {
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            hideAtMs = SystemClock.uptimeMillis() + showTimeoutMs;
            if (attachedToWindow) {
                postDelayed(hideAction, showTimeoutMs);
            }
        } else {
            hideAtMs = C.TIME_UNSET;
        }
    }

    private void updateAll() {
        updatePlayPauseButtons();
        updateNavigation();
        updateProgress();
    }

    /**
     * Shows exactly one of play and pause. If the button being hidden held focus, focus moves to
     * the one now shown.
     */
    private void updatePlayPauseButtons() {
        if (!isVisible() || !attachedToWindow) {
            return;
        }
        boolean requestPlayPauseFocus = false;
        boolean shouldShowPauseButton = shouldShowPauseButton();
        if (playButton != null) {
            requestPlayPauseFocus |= shouldShowPauseButton && playButton.isFocused();
            playButton.setVisibility(shouldShowPauseButton ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            requestPlayPauseFocus |= !shouldShowPauseButton && pauseButton.isFocused();
            pauseButton.setVisibility(shouldShowPauseButton ? View.VISIBLE : View.GONE);
        }
        if (requestPlayPauseFocus) {
            boolean shouldShowPauseButton1 = shouldShowPauseButton();
            if (!shouldShowPauseButton1 && playButton != null) {
                playButton.requestFocus();
            } else if (shouldShowPauseButton1 && pauseButton != null) {
                pauseButton.requestFocus();
            }
        }
    }

    /**
     * Previous, next and the time bar are enabled only for a non-empty timeline outside an ad;
     * otherwise all three are disabled. setButtonEnabled also makes both buttons visible.
     */
    private void updateNavigation() {
        if (!isVisible() || !attachedToWindow) {
            return;
        }
        Timeline timeline = player != null ? player.getCurrentTimeline() : null;
        boolean haveNonEmptyTimeline = timeline != null && !timeline.isEmpty();
        boolean isSeekable = false;
        boolean enablePrevious = false;
        boolean enableNext = false;
        if (haveNonEmptyTimeline && !player.isPlayingAd()) {
            int windowIndex = player.getCurrentWindowIndex();
            timeline.getWindow(windowIndex, window);
            isSeekable = window.isSeekable;
            enablePrevious = player.hasPrevious();
            enableNext = player.hasNext();
        }
        setButtonEnabled(enablePrevious, previousButton);
        setButtonEnabled(enableNext, nextButton);
        if (timeBar != null) {
            timeBar.setEnabled(isSeekable);
        }
    }

    private void updateTimeBarMode() {
        if (player == null) {
            return;
        }
        // window is passed in as scratch space for the per-window duration checks.
        multiWindowTimeBarEnabled = showMultiWindowTimeBar && canShowMultiWindowTimeBar(player.getCurrentTimeline(), window);
    }

    /**
     * Returns whether every window has a known duration and there are at most 100 windows.
     */
    private static boolean canShowMultiWindowTimeBar(Timeline timeline, Timeline.Window window) {
        if (timeline.getWindowCount() > 100) {
            return false;
        }
        int windowCount = timeline.getWindowCount();
        for (int i = 0; i < windowCount; i++) {
            if (timeline.getWindow(i, window).durationUs == C.TIME_UNSET) {
                return false;
            }
        }
        return true;
    }

    /**
     * Recomputes duration, position, buffered position and ad markers, pushes them to the labels
     * and time bar, then schedules the next refresh. With no player all three values stay 0 and no
     * refresh is scheduled.
     */
    final void updateProgress() {
        if (!isVisible() || !attachedToWindow) {
            return;
        }
        long position = 0;
        long bufferedPosition = 0;
        long duration = 0;
        if (player != null) {
            long currentWindowOffsetMs = 0;
            long durationUs = 0;
            int adGroupCount = 0;
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                int windowIndex = player.getCurrentWindowIndex();
                // In multi-window mode the loop covers every window and positions are offset by
                // the windows before the current one; otherwise it covers only the current window,
                // so the offset stays 0.
                int firstWindowIndex = multiWindowTimeBarEnabled ? 0 : windowIndex;
                int lastWindowIndex = multiWindowTimeBarEnabled ? timeline.getWindowCount() - 1 : windowIndex;
                for (int i = firstWindowIndex; i <= lastWindowIndex; i++) {
                    // The offset is taken before window i's duration is added, so it is the sum of
                    // the earlier windows; with windows of 60s and 90s and current index 1, it is
                    // 60,000 ms.
                    if (i == windowIndex) {
                        currentWindowOffsetMs = C.usToMs(durationUs);
                    }
                    timeline.getWindow(i, window);
                    // An unknown duration ends the sum. In multi-window mode this cannot occur
                    // because canShowMultiWindowTimeBar rejected such timelines, which the
                    // assertion checks.
                    if (window.durationUs == C.TIME_UNSET) {
                        Assertions.checkState(!multiWindowTimeBarEnabled);
                        break;
                    }
                    for (int j = window.firstPeriodIndex; j <= window.lastPeriodIndex; j++) {
                        timeline.getPeriod(j, period, false);
                        int adGroupIndexCount = period.getAdGroupCount();
                        for (int adGroupIndex = 0; adGroupIndex < adGroupIndexCount; adGroupIndex++) {
                            long adGroupTimeUs = period.getAdGroupTimeUs(adGroupIndex);
                            // A postroll, marked END_OF_SOURCE, is placed at the end of its
                            // period.
                            if (adGroupTimeUs == C.TIME_END_OF_SOURCE) {
                                if (period.durationUs == C.TIME_UNSET) {
                                    // Don't show ad markers for postrolls in periods of unknown duration.
                                    continue;
                                }
                                adGroupTimeUs = period.durationUs;
                            }
                            // Converts the marker from period time to window time, dropping
                            // markers outside 0 to the window's duration.
                            long periodTimeUs = adGroupTimeUs + period.positionInWindowUs;
                            if (periodTimeUs >= 0L && periodTimeUs <= window.durationUs) {
                                // Arrays grow by doubling from empty: 0, 1, 2, 4 and so on.
                                if (adGroupCount == adGroupTimesMs.length) {
                                    int newLength = adGroupTimesMs.length == 0 ? 1 : adGroupTimesMs.length * 2;
                                    adGroupTimesMs = Arrays.copyOf(adGroupTimesMs, newLength);
                                    playedAdGroups = Arrays.copyOf(playedAdGroups, newLength);
                                }
                                // durationUs still holds the total of the earlier windows, so the
                                // marker time is relative to the start of the whole bar.
                                adGroupTimesMs[adGroupCount] = C.usToMs(durationUs + periodTimeUs);
                                playedAdGroups[adGroupCount] = period.hasPlayedAdGroup(adGroupIndex);
                                adGroupCount++;
                            }
                        }
                    }
                    durationUs += window.durationUs;
                }
            }
            duration = C.usToMs(durationUs);
            position = currentWindowOffsetMs + player.getContentPosition();
            bufferedPosition = currentWindowOffsetMs + player.getContentBufferedPosition();
            if (timeBar != null) {
                // Extra markers are appended after the timeline's own; the arrays grow to the
                // exact total only when too short, and the count passed to the time bar makes any
                // older entries beyond it ignored.
                int extraAdGroupCount = extraAdGroupTimesMs.length;
                int totalAdGroupCount = adGroupCount + extraAdGroupCount;
                if (totalAdGroupCount > adGroupTimesMs.length) {
                    adGroupTimesMs = Arrays.copyOf(adGroupTimesMs, totalAdGroupCount);
                    playedAdGroups = Arrays.copyOf(playedAdGroups, totalAdGroupCount);
                }
                System.arraycopy(extraAdGroupTimesMs, 0, adGroupTimesMs, adGroupCount, extraAdGroupCount);
                System.arraycopy(extraPlayedAdGroups, 0, playedAdGroups, adGroupCount, extraAdGroupCount);
                timeBar.setAdGroupTimesMs(adGroupTimesMs, playedAdGroups, totalAdGroupCount);
            }
        }
        if (durationView != null) {
            durationView.setText(Util.getStringForTime(formatBuilder, formatter, duration));
        }
        // During a scrub the label keeps showing the scrub position set by onScrubMove.
        if (currentTimeView != null && !scrubbing) {
            currentTimeView.setText(Util.getStringForTime(formatBuilder, formatter, position));
        }
        if (timeBar != null) {
            timeBar.setPosition(position);
            timeBar.setBufferedPosition(bufferedPosition);
            timeBar.setDuration(duration);
        }
        // Cancel any pending updates and schedule a new one if necessary.
        removeCallbacks(updateProgressAction);
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        // Idle and ended states stop the loop. Playing at speed 0.1 or below refreshes every 1000
        // ms, above 5 every 200 ms, and a paused or buffering player every 1000 ms.
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            long delayMs;
            if (player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                float playbackSpeed = player.getPlaybackParameters().speed;
                if (playbackSpeed <= 0.1f) {
                    delayMs = 1000;
                } else if (playbackSpeed <= 5f) {
                    // Aligns refreshes to media-time boundaries. At speed 1 and position 12,300
                    // the period is 1000 and the delay 700; at speed 0.5 the period is 1000 / 2 =
                    // 500. A delay under a fifth of the period gains a full period, and the result
                    // is divided by the speed to get real time.
                    long mediaTimeUpdatePeriodMs = 1000 / Math.max(1, Math.round(1 / playbackSpeed));
                    long mediaTimeDelayMs = mediaTimeUpdatePeriodMs - (position % mediaTimeUpdatePeriodMs);
                    if (mediaTimeDelayMs < mediaTimeUpdatePeriodMs / 5) {
                        mediaTimeDelayMs += mediaTimeUpdatePeriodMs;
                    }
                    delayMs = playbackSpeed == 1 ? mediaTimeDelayMs : (long) (mediaTimeDelayMs / playbackSpeed);
                } else {
                    delayMs = 200;
                }
            } else {
                delayMs = 1000;
            }
            postDelayed(updateProgressAction, delayMs);
        }
    }

    /**
     * A disabled view is dimmed to 30% alpha; either way the view is made visible.
     */
    private static void setButtonEnabled(boolean enabled, View view) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.3f);
        view.setVisibility(VISIBLE);
    }

    /**
     * Seeks to the default position of the previous window when one exists, otherwise to the start
     * of the current window; does nothing on an empty timeline or during an ad. Callers check for
     * a player first.
     */
    private void previous() {
        Timeline timeline = player.getCurrentTimeline();
        if (timeline.isEmpty() || player.isPlayingAd()) {
            return;
        }
        int windowIndex = player.getCurrentWindowIndex();
        timeline.getWindow(windowIndex, window);
        int previousWindowIndex = player.getPreviousWindowIndex();
        if (previousWindowIndex != C.INDEX_UNSET && (player.getCurrentPosition() <= Long.MAX_VALUE
                || (window.isDynamic && !window.isSeekable))) {
            seekToWindow(previousWindowIndex, C.TIME_UNSET);
        } else {
            seekTo(0);
        }
    }

    /**
     * Moves to the default position of the next window; with no next window but a dynamic current
     * window, it re-seeks the current window's default position; otherwise it does nothing.
     */
    private void next() {
        Timeline timeline = player.getCurrentTimeline();
        if (timeline.isEmpty() || player.isPlayingAd()) {
            return;
        }
        int windowIndex = player.getCurrentWindowIndex();
        int nextWindowIndex = player.getNextWindowIndex();
        if (nextWindowIndex != C.INDEX_UNSET) {
            seekToWindow(nextWindowIndex, C.TIME_UNSET);
        } else if (timeline.getWindow(windowIndex, window).isDynamic) {
            seekToWindow(windowIndex, C.TIME_UNSET);
        }
    }

    private void seekTo(long positionMs) {
        seekToWindow(player.getCurrentWindowIndex(), positionMs);
    }

    /**
     * Every seek goes through controlDispatcher, so a dispatcher passed to setControlDispatcher
     * sees each one.
     */
    private void seekToWindow(int windowIndex, long positionMs) {
        controlDispatcher.dispatchSeekTo(player, windowIndex, positionMs);
    }

    /**
     * In multi-window mode the bar position is mapped to a window by subtracting window durations:
     * with windows of 60,000 and 90,000 ms, 75,000 becomes window 1 at 15,000. Otherwise the
     * position is used within the current window.
     */
    private void seekToTimeBarPosition(long positionMs) {
        Timeline timeline = player.getCurrentTimeline();
        int windowIndex;
        if (multiWindowTimeBarEnabled && !timeline.isEmpty()) {
            int windowCount = timeline.getWindowCount();
            windowIndex = 0;
            while (true) {
                long windowDurationMs = C.usToMs(timeline.getWindow(windowIndex, window).durationUs);
                if (positionMs < windowDurationMs) {
                    break;
                } else if (windowIndex == windowCount - 1) {
                    // Positions past the last window are clamped to its end.
                    positionMs = windowDurationMs;
                    break;
                }
                positionMs -= windowDurationMs;
                windowIndex++;
            }
        } else {
            windowIndex = player.getCurrentWindowIndex();
        }
        seekToWindow(windowIndex, positionMs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        if (hideAtMs != C.TIME_UNSET) {
            long delayMs = hideAtMs - SystemClock.uptimeMillis();
            if (delayMs > 0) {
                postDelayed(hideAction, delayMs);
            }
        } else if (isVisible()) {
            resetHideCallbacks();
        }
        updateAll();
    }

    @Override
    public void onDetachedFromWindow() {
        // Both runnables are removed so neither runs on a detached view; the progress loop
        // restarts through updateAll on the next attach.
        super.onDetachedFromWindow();
        attachedToWindow = false;
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(hideAction);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            resetHideCallbacks();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();
        boolean handled = false;
        boolean isMediaKey = keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS;
        if (player != null && isMediaKey) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    if (fastForwardIncrementMs > 0) {
                        long durationMs = player.getDuration();
                        long seekPositionMs = player.getCurrentPosition() + fastForwardIncrementMs;
                        // Fast forward is clamped to a known duration; position 50,000 with
                        // duration 60,000 and a 15,000 increment seeks to 60,000.
                        seekTo(durationMs == C.TIME_UNSET ? seekPositionMs : Math.min(seekPositionMs, durationMs));
                    }
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    if (rewindIncrementMs > 0) {
                        // Rewind is floored at 0.
                        seekTo(Math.max(player.getCurrentPosition() - rewindIncrementMs, 0));
                    }

                } else if (event.getRepeatCount() == 0) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            controlDispatcher.dispatchSetPlayWhenReady(player, !player.getPlayWhenReady());
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            controlDispatcher.dispatchSetPlayWhenReady(player, true);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            controlDispatcher.dispatchSetPlayWhenReady(player, false);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            next();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            previous();
                            break;
                        default:
                            break;
                    }
                }
            }
            handled = true;
        }
        return handled || super.dispatchKeyEvent(event);
    }

    /**
     * Pause shows whenever playWhenReady is set and the player is neither idle nor ended, so
     * buffering also shows pause.
     */
    private boolean shouldShowPauseButton() {
        return player != null
                && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlayWhenReady();
    }

    /**
     * An ended player is first moved to the default position of the current window so playback
     * restarts. After playWhenReady is set, a player still idle is handed to playWhenIdleListener.
     */
    private void onPlayPauseButtonClicked() {
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            // The playback preparer is not invoked here; idle playback is reported below.
        } else if (player.getPlaybackState() == Player.STATE_ENDED) {
            controlDispatcher.dispatchSeekTo(player, player.getCurrentWindowIndex(), C.TIME_UNSET);
        }
        controlDispatcher.dispatchSetPlayWhenReady(player, true);
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            playWhenIdleListener.invoke();
        }
    }

    public AppCompatImageView getFullScreenView() {
        return fullScreenView;
    }

    /**
     * Stores the icon and applies it right away when a full-screen view exists.
     */
    public void setFullSreenViewStyle(@DrawableRes int iconRsc) {
        this.fullScreenIconRes = iconRsc;
        if (getFullScreenView() != null) {
            getFullScreenView().setImageResource(fullScreenIconRes);
        }
    }

    public void setControlTitle(String title) {
        // A null or empty title is ignored, keeping the previous text.
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setText(title);
        }
    }

    public void setControlTopVisibility(int visible) {
        if (topView != null) {
            topView.setVisibility(visible);
        }
    }

    public void setControlBackVisibility(int visible) {
        if (backView != null) {
            backView.setVisibility(visible);
        }
    }

    public void setControlMoreVisibility(int visible) {
        if (backView != null) {
            moreView.setVisibility(visible);
        }
    }

    public void setOnPlayWhenIDLEListener(kotlin.jvm.functions.Function0<kotlin.Unit> listener) {
        playWhenIdleListener = listener;
    }

    /**
     * One object serves as player listener, scrub listener and click listener, so setPlayer adds
     * and removes a single listener.
     */
    private final class ComponentListener implements Player.EventListener, TimeBar.OnScrubListener, OnClickListener {

        @Override
        public final void onPlayerError(ExoPlaybackException playbackParameters) {
        }

        @Override
        public final void onPositionDiscontinuity(int repeatMode) {
            // A seek or window transition can change both button states and the displayed
            // position.
            updateNavigation();
            updateProgress();
        }

        public final void b() {

        }

        @Override
        public final void onRepeatModeChanged(int repeatMode) {
            updateNavigation();
        }

        @Override
        public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            updateNavigation();
        }

        public final void e() {

        }

        public final void a() {

        }

        @Override
        public final void onSeekProcessed() {

        }

        @Override
        public final void onScrubStart(TimeBar timeBar, long position) {
            // Stops updateProgress from overwriting the time label while the user drags.
            scrubbing = true;
        }

        @Override
        public final void onScrubMove(TimeBar timeBar, long position) {
            if (currentTimeView != null) {
                currentTimeView.setText(Util.getStringForTime(formatBuilder, formatter, position));
            }
        }

        @Override
        public final void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
            scrubbing = false;
            // A seek happens only when the scrub was not cancelled and a player is still set.
            if (!canceled && player != null) {
                seekToTimeBarPosition(position);
            }
        }

        @Override
        public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPauseButtons();
            // updateProgress also restarts or stops the refresh loop, whose interval depends on
            // the new state.
            updateProgress();
        }

        @Override
        public final void onTimelineChanged(Timeline timeline, int reason) {
            // updateTimeBarMode runs before updateProgress so the sum uses the new timeline's
            // mode.
            updateNavigation();
            updateTimeBarMode();
            updateProgress();
        }

        @Override
        public final void onClick(View view) {
            // Clicks are ignored without a player. Play goes through onPlayPauseButtonClicked for
            // its idle and ended handling, while pause only clears playWhenReady.
            if (player != null) {
                if (nextButton == view) {
                    next();
                } else if (previousButton == view) {
                    previous();
                } else if (playButton == view) {
                    onPlayPauseButtonClicked();
                } else if (pauseButton == view) {
                    controlDispatcher.dispatchSetPlayWhenReady(player, false);
                }
            }
        }
    }

    /**
     * These views come from the inflated layout and are null if it lacks them.
     */
    public View getPlayListView() {
        return playlistView;
    }

    public View getDownLoadView() {
        return downloadView;
    }

    public TextView getFileSizeTextView() {
        return fileSizeView;
    }

    public TextView getDurationTextView() {
        return durationView;
    }
}
