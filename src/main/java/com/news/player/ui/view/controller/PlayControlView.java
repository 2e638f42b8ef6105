/*
 * Drives a control bar from player events and clicks. setPlayer subscribes the bar to a Player.
 * Each state, position or timeline change, and each show(), refreshes the play and pause pair and
 * calls updateProgress. updateProgress posts itself again every 1000 ms while the bar is visible
 * and playback is neither idle nor ended. Hiding or detaching removes both the progress and the
 * hide runnables from the view's queue. During a drag, a flag keeps the periodic refresh from
 * overwriting the dragged position, and the seek happens only when the drag stops.
 */
package com.news.player.ui.view.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.util.Util;
import com.news.player.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * The control bar over the video: a top bar (back, title, more), play and pause, the time bar with
 * position and duration, and the full screen button. show() displays it and hides it again after
 * the show timeout; while shown it follows the player's progress once a second.
 */
public class PlayControlView extends FrameLayout
        implements Player.EventListener, TimeBar.OnScrubListener, View.OnClickListener {

    /**
     * Clicks on backView come to onClick and go on to the callback. This class sets no listener on
     * moreView or fullScreenButton.
     */
    public final View backView, moreView, fullScreenButton;
    private final View topView, playButton, pauseButton;
    private final TextView titleText, positionText, durationText;
    private final DefaultTimeBar timeBar;
    /**
     * The same builder and formatter are reused for every time text in this view. They are touched
     * only from view callbacks and from the view's own posted runnables.
     */
    private final StringBuilder formatBuilder = new StringBuilder();
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    /**
     * These are fields so the same Runnable instance goes to both postDelayed and removeCallbacks.
     * A new method reference at each call would not match the queued one and could not be removed.
     */
    public final Runnable hideAction = this::hideControls;
    public final Runnable updateProgressAction = this::updateProgress;

    @Nullable
    private Player player;
    private ControlCallback callback;
    ControllerVisibilityListener visibilityListener;
    /**
     * This is the delay before show() hides the bar again. A value of zero or less keeps the bar
     * shown until hideControls is called.
     */
    int showTimeoutMs = 5000;
    /**
     * True between onScrubStart and onScrubStop. While it is set, updateProgress leaves the time
     * bar position and the position text to the drag.
     */
    private boolean scrubbing;

    public PlayControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.exo_play_control_view, this);
        topView = findViewById(R.id.exo_control_top);
        backView = findViewById(R.id.exo_control_back);
        titleText = (TextView) findViewById(R.id.exo_control_title);
        moreView = findViewById(R.id.exo_control_more);
        playButton = findViewById(R.id.exo_play);
        pauseButton = findViewById(R.id.exo_pause);
        positionText = (TextView) findViewById(R.id.exo_position);
        durationText = (TextView) findViewById(R.id.exo_duration);
        timeBar = (DefaultTimeBar) findViewById(R.id.exo_progress);
        fullScreenButton = findViewById(R.id.exo_full_screen);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        timeBar.addListener(this);
        // The bar starts hidden. While it is GONE, updateProgress returns early, so no refresh
        // loop runs until show().
        setVisibility(GONE);
    }

    public void setListener(ControlCallback callback) {
        this.callback = callback;
    }

    public final void setControlTitle(String title) {
        titleText.setText(title);
    }

    public final void setControlTopVisibility(int visibility) {
        topView.setVisibility(visibility);
    }

    /**
     * Moves this bar's listener from the old player to the new one, then redraws. Passing the same
     * player again does nothing, so the listener is never added twice. With null, the play button
     * shows and the refresh loop stops.
     */
    final void setPlayer(@Nullable Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(this);
        }
        this.player = player;
        if (player != null) {
            player.addListener(this);
        }
        updatePlayPause();
        updateProgress();
    }

    /**
     * Shows the bar, or keeps it shown, for another show timeout.
     */
    public final void show() {
        // The listener hears only real changes. A show() on a bar that is already visible just
        // restarts the timeout.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(VISIBLE);
            }
        }
        updatePlayPause();
        updateProgress();
        // Any pending hide is removed before the new one is posted, so each show() restarts the
        // full timeout. For example, with 5000 ms, a show at 0 s and another at 3 s hide the bar
        // at 8 s, not at 5 s.
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            postDelayed(hideAction, showTimeoutMs);
        }
    }

    public final void hideControls() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(GONE);
            }
        }
        // Both runnables are removed even if the bar was already gone, so nothing posted earlier
        // runs after a hide.
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
    }

    /**
     * Back to the idle look: at zero, nothing buffered, the play button showing.
     */
    public final void resetControls() {
        // The duration is set to 0 as well, so the bar draws no progress until updateProgress
        // gives it the player's values. The player and the pending runnables are left as they are.
        timeBar.setPosition(0);
        timeBar.setBufferedPosition(0);
        timeBar.setDuration(0);
        positionText.setText(Util.getStringForTime(formatBuilder, formatter, 0));
        durationText.setText(Util.getStringForTime(formatBuilder, formatter, 0));
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
    }

    private void updatePlayPause() {
        // This counts as playing only when play is requested and the player can act on it. For
        // example, playWhenReady true in STATE_ENDED shows the play button, and a click on it then
        // seeks back to the start.
        boolean playing = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlaybackState() != Player.STATE_ENDED;
        playButton.setVisibility(playing ? GONE : VISIBLE);
        pauseButton.setVisibility(playing ? VISIBLE : GONE);
    }

    final void updateProgress() {
        // Any queued refresh is removed first, so calls from events and from show() never stack up
        // into several loops.
        removeCallbacks(updateProgressAction);
        if (player == null || getVisibility() != VISIBLE) {
            return;
        }
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        // During a drag, the position text comes from onScrubMove instead.
        if (!scrubbing) {
            timeBar.setPosition(position);
            positionText.setText(Util.getStringForTime(formatBuilder, formatter, position));
        }
        timeBar.setBufferedPosition(player.getBufferedPosition());
        // An unknown duration (C.TIME_UNSET) is given to the bar as 0. The duration text is
        // formatted from the raw value.
        timeBar.setDuration(duration == C.TIME_UNSET ? 0 : duration);
        durationText.setText(Util.getStringForTime(formatBuilder, formatter, duration));
        int state = player.getPlaybackState();
        // The position does not move in the idle or ended state, so the loop stops there. A later
        // state change calls updateProgress and starts it again.
        if (state != Player.STATE_IDLE && state != Player.STATE_ENDED) {
            postDelayed(updateProgressAction, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        // Back works without a player; every other click needs one.
        if (v == backView) {
            if (callback != null) {
                callback.onCloseRequested();
            }
            return;
        }
        if (player == null) {
            return;
        }
        if (v == playButton) {
            // From idle the player is prepared again, and from the end it starts over.
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                player.prepare();
            } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                player.seekToDefaultPosition();
            }
            player.setPlayWhenReady(true);
        } else if (v == pauseButton) {
            player.setPlayWhenReady(false);
        }
        // A click on play or pause also shows the bar, which restarts its timeout and redraws the
        // buttons.
        show();
    }

    @Override
    public void onScrubStart(TimeBar timeBar, long position) {
        scrubbing = true;
        // The bar must not hide in the middle of a drag. onScrubStop calls show(), which posts a
        // fresh hide.
        removeCallbacks(hideAction);
    }

    @Override
    public void onScrubMove(TimeBar timeBar, long position) {
        positionText.setText(Util.getStringForTime(formatBuilder, formatter, position));
    }

    @Override
    public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
        scrubbing = false;
        // A canceled drag does not seek. The next updateProgress writes the real position back,
        // because scrubbing is already false by then.
        if (!canceled && player != null) {
            player.seekTo(position);
        }
        show();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updatePlayPause();
        updateProgress();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        updateProgress();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        updateProgress();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once off the window, the view stops its refresh loop and any pending hide.
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
    }

    public interface ControlCallback {
        void onCloseRequested();
    }

    public interface ControllerVisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
