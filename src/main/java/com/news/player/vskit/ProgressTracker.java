package com.news.player.vskit;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.ah;
import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.z;

import java.util.Arrays;

/**
 * Polls the player for position and duration and reports them to the listener, rescheduling itself
 * while playback is neither idle nor ended.
 */
public final class ProgressTracker {
    private final ah.a_2 period = new ah.a_2();
    private final ah.b_2 window = new ah.b_2();
    private final StringBuilder builder = new StringBuilder();
    private Handler handler = new Handler() {
    };
    private final Runnable updateRunnable = this::updateProgress;
    /**
     * Grown by doubling and never shrunk; only the first adGroupCount entries of a pass are
     * meaningful, later slots may hold stale values.
     */
    private long[] positionsUs = new long[0];
    private boolean[] cuePlayed = new boolean[0];
    VideoPlayerController.PlaybackListener listener;
    private z player;
    // never set here; when true, every window of the timeline is scanned
    private boolean isLive;
    private final PlayerListener playerListener = new PlayerListener() ;

    /**
     * When player is null the listener is dropped too, so updateProgress stops calling back.
     */
    final public void setPlayer(@Nullable z player, VideoPlayerController.PlaybackListener listener) {
        if (player == null) {
            this.player = null;
            listener = null;
        }
        // Detach from the old player before switching so it never calls updateProgress for a stale
        // tracker.
        if (this.player != null) {
            this.player.b(playerListener);
        }
        this.player = player;
        this.listener = listener;
        if (this.player != null) {
            this.player.a(playerListener);
        }
    }

    /**
     * Safe to call repeatedly: any pending update is removed before the next one is posted, so at
     * most one is queued.
     */
    final void updateProgress() {
        long position;
        long currentPosition;

        if (player != null) {
            ah timeline = player.C();
            int adGroupCount = 0;

            if (timeline.a()) {
                position = 0;
                currentPosition = 0;
            } else {
                int periodIndex = player.q();
                // Without isLive only the current window is measured; with it, positions
                // accumulate over every window.
                int firstPeriodIndex = isLive ? 0 : periodIndex;
                int lastPeriodIndex = isLive ? timeline.b() - 1 : periodIndex;
                position = 0;
                currentPosition = 0;

                for (int i = firstPeriodIndex; i <= lastPeriodIndex; i++) {
                    if (i == periodIndex) {
                        // Position is the offset of the current window, taken before its own
                        // duration is added below.
                        currentPosition = com.google.android.exoplayer2.c_2.a(position);
                    }

                    timeline.a(i, this.window);

                    // An unset window duration stops accumulation; the assertion expects this only
                    // when not scanning every window.
                    if (this.window.i == -9223372036854775807L) {
                        com.google.android.exoplayer2.i.a_2.b(!this.isLive);
                        break;
                    }

                    for (int j = this.window.f; j <= this.window.g; j++) {
                        timeline.a(j, this.period, false);
                        int adGroupCount2 = this.period.f.b;

                        for (int adGroupIndex = 0; adGroupIndex < adGroupCount2; adGroupIndex++) {
                            long adGroupTimeUs = this.period.a(adGroupIndex);
                            // A group at the end of the content has no fixed time, so the period
                            // duration is used; if that is unknown too, the group is skipped.
                            if (adGroupTimeUs == Long.MIN_VALUE) {
                                if (this.period.d == -9223372036854775807L) {
                                    continue;
                                }
                                adGroupTimeUs = this.period.d;
                            }

                            // Converts a period-relative time into the window's time base; groups
                            // outside 0..window duration are dropped.
                            long positionUs = adGroupTimeUs + this.period.e;
                            if (positionUs >= 0L && positionUs <= this.window.i) {
                                if (adGroupCount == this.positionsUs.length) {
                                    // Doubles capacity, starting from 1, so both arrays always
                                    // stay the same length.
                                    int newLength = this.positionsUs.length == 0 ? 1 : this.positionsUs.length * 2;
                                    this.positionsUs = Arrays.copyOf(this.positionsUs, newLength);
                                    this.cuePlayed = Arrays.copyOf(this.cuePlayed, newLength);
                                }

                                this.positionsUs[adGroupCount] = com.google.android.exoplayer2.c_2.a(position + positionUs);
                                this.cuePlayed[adGroupCount] = this.period.c(adGroupIndex);
                                ++adGroupCount;
                            }
                        }
                    }

                    position += this.window.i;
                }
            }

            // Duration here is the summed window durations, so 0 for an empty timeline.
            long duration = com.google.android.exoplayer2.c_2.a(position);
            currentPosition = currentPosition + this.player.y();

            this.player.z();

            // listener is not null-checked; setPlayer leaves it set only while a player is set.
            listener.onProgress(currentPosition, duration);
        } else {
            currentPosition = 0;
        }

        handler.removeCallbacks(this.updateRunnable);

        int playbackState = player == null ? 1 : player.j();
        // States 1 and 4 mean idle and ended, so polling stops there.
        if (playbackState != 1 && playbackState != 4) {
            long delayMs = 1000L;

            if (player.l() && playbackState == 3) {
                float playbackSpeed = player.o().b;
                if (playbackSpeed <= 0.1F) {
                    delayMs = 1000L;
                } else {
                    if (playbackSpeed <= 5.0F) {
                        // At speed 0.5, round(1/0.5)=2 and the interval is 500 ms; at speeds above
                        // 0.67 it stays 1000 ms.
                        long minUpdateInterval = 1000 / Math.max(1, Math.round(1.0F / playbackSpeed));

                        // Aligns the next tick with the next whole interval of media time; e.g.
                        // position 1300 with interval 1000 gives 700 ms.
                        delayMs = minUpdateInterval - currentPosition % minUpdateInterval;
                        // Avoids two ticks in quick succession: a wait under a fifth of the
                        // interval is pushed one interval further.
                        if (delayMs < minUpdateInterval / 5L) {
                            delayMs += minUpdateInterval;
                        }

                        if (playbackSpeed != 1.0F) {
                            // Converts media time into wall-clock time, e.g. 700 ms of media at 2x
                            // is 350 ms.
                            delayMs = (long) ((float) delayMs / playbackSpeed);
                        }
                    } else {
                        // Above 5x, a fixed short delay is used instead of aligning.
                        delayMs = 200L;
                    }
                }
            }

            handler.postDelayed(this.updateRunnable, delayMs);
        }
    }

    private final class PlayerListener implements z.a_2 {

        @Override
        public final void a() {
        }

        @Override
        public final void b() {
        }

        @Override
        public final void c() {
        }

        @Override
        public final void d() {
        }

        @Override
        public final void a(i_2 playbackParameters) {

        }

        @Override
        public final void a_(int i) {
            updateProgress();
        }

        @Override
        public final void a(boolean playWhenReady, int playbackState) {
            updateProgress();
        }

        @Override
        public final void a(ah timeline) {
            updateProgress();
        }

        @Override
        public final void e() {
        }

        @Override
        public final void f() {
        }
    }

}
