/*
 * Polls an attached ExoPlayer for playback progress and reports position and duration in
 * milliseconds to a VideoPlayerController.PlaybackListener. attach moves the internal
 * PlayerListener from the old player to the new one. That listener calls updateProgress on
 * position discontinuities, state changes and timeline changes. Each pass sums window durations,
 * records ad group cue points in the parallel positionsUs and cuePlayed arrays, reports progress
 * and then reposts itself on the handler. That keeps a polling loop alive until the player is
 * idle, ended or detached.
 */
package com.news.player.vskit;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.util.Assertions;

import java.util.Arrays;

public final class ProgressTracker {
    private final Timeline.Period period = new Timeline.Period();
    private final Timeline.Window window = new Timeline.Window();
    private final StringBuilder builder = new StringBuilder();
    private Handler handler = new Handler() {
    };
    private final Runnable updateRunnable = this::updateProgress;
    /**
     * Grown together and never shrunk; only the first adGroupCount entries of the latest pass are
     * current, and despite the name they hold milliseconds.
     */
    private long[] positionsUs = new long[0];
    private boolean[] cuePlayed = new boolean[0];
    VideoPlayerController.PlaybackListener listener;
    private Player player;
    // never set here; when true, every window of the timeline is scanned
    private boolean isLive;
    private final PlayerListener playerListener = new PlayerListener() ;

    /**
     * A null player forces the listener to null as well, whatever was passed; removing from the
     * old player first stops it from calling back after a switch.
     */
    final public void attach(@Nullable Player player, VideoPlayerController.PlaybackListener listener) {
        if (player == null) {
            listener = null;
        }
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        this.listener = listener;
        if (this.player != null) {
            this.player.addListener(playerListener);
        }
    }

    final void updateProgress() {
        long position;
        long currentPosition;

        if (player != null) {
            Timeline timeline = player.getCurrentTimeline();
            int adGroupCount = 0;

            if (timeline.isEmpty()) {
                position = 0;
                currentPosition = 0;
            } else {
                int periodIndex = player.getCurrentWindowIndex();
                // Unless isLive, the scan covers only the current window, so duration is that
                // window's length and the window offset in currentPosition stays 0.
                int firstPeriodIndex = isLive ? 0 : periodIndex;
                int lastPeriodIndex = isLive ? timeline.getWindowCount() - 1 : periodIndex;
                position = 0;
                currentPosition = 0;

                for (int i = firstPeriodIndex; i <= lastPeriodIndex; i++) {
                    if (i == periodIndex) {
                        // Offset of the current window from the first scanned window, taken before
                        // its own duration is added to position.
                        currentPosition = C.usToMs(position);
                    }

                    timeline.getWindow(i, this.window);

                    // C.TIME_UNSET means the window length is unknown, so summing stops and
                    // duration covers only the windows before it.
                    if (this.window.durationUs == -9223372036854775807L) {
                        Assertions.checkState(!this.isLive);
                        break;
                    }

                    for (int j = this.window.firstPeriodIndex; j <= this.window.lastPeriodIndex; j++) {
                        timeline.getPeriod(j, this.period, false);
                        int adGroupCount2 = this.period.getAdGroupCount();

                        for (int adGroupIndex = 0; adGroupIndex < adGroupCount2; adGroupIndex++) {
                            long adGroupTimeUs = this.period.getAdGroupTimeUs(adGroupIndex);
                            // Long.MIN_VALUE marks a postroll group, which is placed at the period
                            // end, or skipped when that end is unknown too.
                            if (adGroupTimeUs == Long.MIN_VALUE) {
                                if (this.period.durationUs == -9223372036854775807L) {
                                    continue;
                                }
                                adGroupTimeUs = this.period.durationUs;
                            }

                            long positionUs = adGroupTimeUs + this.period.positionInWindowUs;
                            if (positionUs >= 0L && positionUs <= this.window.durationUs) {
                                if (adGroupCount == this.positionsUs.length) {
                                    // Capacity doubles from 1 (1, 2, 4, ...), and both arrays are
                                    // resized together so they stay parallel.
                                    int newLength = this.positionsUs.length == 0 ? 1 : this.positionsUs.length * 2;
                                    this.positionsUs = Arrays.copyOf(this.positionsUs, newLength);
                                    this.cuePlayed = Arrays.copyOf(this.cuePlayed, newLength);
                                }

                                this.positionsUs[adGroupCount] = C.usToMs(position + positionUs);
                                this.cuePlayed[adGroupCount] = this.period.hasPlayedAdGroup(adGroupIndex);
                                ++adGroupCount;
                            }
                        }
                    }

                    position += this.window.durationUs;
                }
            }

            long duration = C.usToMs(position);
            currentPosition = currentPosition + this.player.getContentPosition();

            this.player.getContentBufferedPosition();

            // listener is not null-checked; attach leaves it set only while a player is set.
            listener.onProgress(currentPosition, duration);
        } else {
            currentPosition = 0;
        }

        // A pending pass is dropped first so event-driven calls and the scheduled call never stack
        // into several loops.
        handler.removeCallbacks(this.updateRunnable);

        int playbackState = player == null ? 1 : player.getPlaybackState();
        // States 1 and 4 are ExoPlayer's idle and ended; in those, and with no player, no further
        // pass is scheduled.
        if (playbackState != 1 && playbackState != 4) {
            long delayMs = 1000L;

            // Only while actually playing is the delay aligned to the next whole interval of
            // position; paused or buffering, it polls every second.
            if (player.getPlayWhenReady() && playbackState == 3) {
                float playbackSpeed = player.getPlaybackParameters().speed;
                if (playbackSpeed <= 0.1F) {
                    delayMs = 1000L;
                } else {
                    if (playbackSpeed <= 5.0F) {
                        // Example at speed 0.5: round(2) = 2 gives 500 ms, position 2300 gives 500
                        // - 300 = 200, not under 100, and 200 / 0.5 = 400 ms of wall time. At
                        // speed 1, position 2950 gives a raw 50, which is under 200, so 1050 is
                        // used.
                        long minUpdateInterval = 1000 / Math.max(1, Math.round(1.0F / playbackSpeed));

                        delayMs = minUpdateInterval - currentPosition % minUpdateInterval;
                        if (delayMs < minUpdateInterval / 5L) {
                            delayMs += minUpdateInterval;
                        }

                        if (playbackSpeed != 1.0F) {
                            delayMs = (long) ((float) delayMs / playbackSpeed);
                        }
                    } else {
                        // Above speed 5 the alignment is skipped and a fixed 200 ms poll is used.
                        delayMs = 200L;
                    }
                }
            }

            handler.postDelayed(this.updateRunnable, delayMs);
        }
    }

    /**
     * Each callback runs an immediate pass, which also restarts the loop after it stopped in the
     * idle or ended state.
     */
    private final class PlayerListener implements Player.EventListener {

        @Override
        public final void onPositionDiscontinuity(int i) {
            updateProgress();
        }

        @Override
        public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateProgress();
        }

        @Override
        public final void onTimelineChanged(Timeline timeline, int reason) {
            updateProgress();
        }
    }

}
