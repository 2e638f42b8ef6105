/*
 * Draws a thin, non-interactive progress bar over the video while the full controller is hidden.
 * It listens to the player and to the controller's visibility, and refreshes itself through a
 * self-rescheduling runnable. The refresh interval follows the media clock at the current speed,
 * and the loop stops once the player is idle or has ended.
 */
package com.news.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.news.player.R;
import com.news.player.ui.view.controller.PlayControlView;

public final class PlayingHintView extends FrameLayout implements Player.EventListener, PlayControlView.ControllerVisibilityListener {

    private DefaultTimeBar timeBar;
    /**
     * Kept in one field because removeCallbacks matches by the same Runnable instance; a new
     * method reference made each time would never cancel the earlier post.
     */
    Runnable progressUpdater;
    /**
     * Package-private so BaseVideoLayout.resetPlayer can detach and clear it, since setPlayer
     * ignores null.
     */
    Player player;

    public PlayingHintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setBackgroundColor(Color.parseColor("#00000000"));
        int layoutId = R.layout.exo_playing_hint_layout;
        if (attrs != null) {
            TypedArray a = context.getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.PlayingHintView, defStyleAttr, 0);
            try {
                layoutId = a.getResourceId(R.styleable.PlayingHintView_player_playing_hint_layout_id, layoutId);
            } finally {
                a.recycle();
            }
        }

        LayoutInflater.from(context).inflate(layoutId, this);
        timeBar = (DefaultTimeBar) findViewById(R.id.exo_playing_hint);
        // Disabled so the bar only shows progress and takes no touches or seeks.
        timeBar.setEnabled(false);

        progressUpdater = this::updateProgress;
    }

    /**
     * Copies position, buffered position and duration to the bar, then posts itself again unless
     * the player is idle or ended; each call first cancels any pending post, so only one update
     * stays queued.
     */
    final void updateProgress() {
        getVisibility();
        if (player != null) {
            long position = player.getCurrentPosition();
            long bufferedPosition = player.getBufferedPosition();

            long duration = player.getDuration();

            if(timeBar != null) {
                timeBar.setPosition(position);
                timeBar.setBufferedPosition(bufferedPosition);
                timeBar.setDuration(duration);
            }

            // Cancel any pending updates and schedule a new one if necessary.
            removeCallbacks(progressUpdater);
            // playback states: 1 idle, 3 ready, 4 ended
            int playbackState = player == null ? 1 : player.getPlaybackState();
            if (playbackState != 1 && playbackState != 4) {
                long delayMs;
                if (player.getPlayWhenReady() && playbackState == 3) {
                    float playbackSpeed = player.getPlaybackParameters().speed;
                    if (playbackSpeed > 0.1f && playbackSpeed <= 5f) {
                        // The update period is 1000 ms divided by the rounded inverse of the
                        // speed, with at least 1 as the divisor. The delay then lands on the next
                        // period boundary of media time. At speed 1 and position 12300 ms, the
                        // period is 1000 and the delay is 700 ms. At speed 0.5, the period is 500,
                        // the media delay is 200 and the real delay is 400 ms.
                        long mediaTimeUpdatePeriodMs = 1000 / Math.max(1, Math.round(1 / playbackSpeed));
                        long mediaTimeDelayMs = mediaTimeUpdatePeriodMs - (position % mediaTimeUpdatePeriodMs);
                        // A boundary closer than a fifth of the period is skipped: at speed 1 and
                        // position 12900 ms, the 100 ms delay becomes 1100 ms.
                        if (mediaTimeDelayMs < (mediaTimeUpdatePeriodMs / 5)) {
                            mediaTimeDelayMs += mediaTimeUpdatePeriodMs;
                        }
                        // Media time runs at playbackSpeed, so the media delay is divided by the
                        // speed to get wall-clock time. At speed 2 and position 12300, the media
                        // delay of 700 becomes 350 ms.
                        delayMs =
                                playbackSpeed == 1 ? mediaTimeDelayMs : (long) (mediaTimeDelayMs / playbackSpeed);
                    } else {
                        delayMs = 200;
                    }
                } else {
                    // When paused or buffering, a 1000 ms poll is enough to catch
                    // buffered-position changes.
                    delayMs = 1000;
                }
                postDelayed(progressUpdater, delayMs);
            }
        }
    }
    /**
     * Restores the player listener and restarts the update loop, which onDetachedFromWindow
     * stopped.
     */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(player != null)
            player.addListener(this);
        updateProgress();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(progressUpdater);
        if(player != null)
            player.removeListener(this);
    }
    @Override
    public final void onVisibilityChange(int visibility) {
        setVisibility((visibility == View.VISIBLE) ? View.GONE : View.VISIBLE);
    }
    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateProgress();
        // 4: playback ended
        if (playbackState == 4) {
            setVisibility(View.GONE);
        }
    }
    /**
     * A null player is ignored, so the previous player stays attached; this sets the player,
     * listens to it and starts updating at once.
     */
    public final void setPlayer(Player player) {
        if(player == null) return;
        this.player = player;
        player.addListener(this);
        updateProgress();
    }

}
