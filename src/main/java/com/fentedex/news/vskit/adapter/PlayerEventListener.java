/*
 * Receives playback callbacks from the holder's VideoPlayerController and writes the results back
 * into the holder's package-private fields. Progress ticks store position and duration in whole
 * seconds, which reportProgress in the holder later reads. State changes drive the loading view,
 * cover visibility and a rebuffer counter. The first rendered frame hides the cover and reports
 * startup time, and an error replaces any open failure dialog with a new one. The remaining
 * callbacks do nothing.
 */
package com.fentedex.news.vskit.adapter;

import android.view.View;

import com.fentedex.common.widget.CommonDialogFragment;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.news.player.vskit.VideoPlayerController;
import com.transsnet.news.more.common.R;

final class PlayerEventListener implements VideoPlayerController.PlaybackListener {

    final VskitVideoHolder holder;

    PlayerEventListener(VskitVideoHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onProgress(long position, long duration) {
        // Both values are rounded to whole seconds by toSeconds, so the full-play check below
        // compares seconds, not milliseconds.
        holder.playPosition = VskitVideoHolder.toSeconds(position);
        holder.duration = VskitVideoHolder.toSeconds(duration);

        if (holder.duration > 0 && holder.playPosition > 0) {
            // Full play is counted in the last whole second: a 15000 ms duration gives 15, and
            // positions from 13500 to 14499 ms round to 14, which equals 15 - 1. Every progress
            // callback that lands in that second reports again.
            if (holder.playPosition == holder.duration - 1) {
                AnalyticsReporter.reportNewsEvent(null, holder.video.id, "1", "video_play", "vskit_detail_fullplay", holder.duration, "1");
            }
        }
    }

    public final void onPrepared() {
    }

    @Override
    public final void onTimelineChanged(Timeline videoSize, int reason) {

    }

    public final void onPaused() {
    }

    public final void onStopped() {

    }

    @Override
    public final void onVideoSizeChanged(int offset, int shape, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public final void onPlayerError(ExoPlaybackException error) {
        // The earlier failure dialog is closed first so repeated errors don't stack dialogs; the
        // state-loss variant avoids the exception thrown after the activity has saved its state.
        if (holder.loadFailedDialog != null) {
            holder.loadFailedDialog.dismissAllowingStateLoss();
        }

        holder.pauseIcon.setVisibility(View.VISIBLE);
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.message = holder.activity.getResources().getString(R.string.vskit_load_failed);
        builder.cancelListener = new LoadFailedDismissListener(holder);

        // The dialog can't be cancelled by back or outside taps. Cancel only dismisses it, while
        // Retry dismisses it and restarts playback through holder.pausePlayback. The instance is
        // stored so the next error can close it.
        holder.loadFailedDialog = builder.setCancelable(false, null).setNegativeButton(holder.activity.getResources().getString(com.netease.caipiao.dcsdk.R.string.cancel), new LoadFailedCancelListener(holder)).setPositiveButton(holder.activity.getResources().getString(R.string.retry), new RetryClickListener(holder)).show(holder.activity.getSupportFragmentManager());
    }

    @Override
    public final void onRenderedFirstFrame() {
        holder.coverImage.setVisibility(View.INVISIBLE);
        long elapseTime = System.currentTimeMillis() - holder.startTime;
        // A startTime of 0, set on every bind, means no start was recorded, so 0 is reported
        // instead of the full current epoch time.
        if (holder.startTime < 1) {
            elapseTime = 0;
        }
        AnalyticsReporter.reportNewsEvent(null, holder.video.id, "1", "vskit_firstframe", "vskit_detail", elapseTime);
        holder.activity.showTip(holder.getAdapterPosition());
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The loading indicator is refreshed only when playWhenReady is set.
        if (playWhenReady) {
            holder.updateLoading();
        }

        // State 3 arms the flag and each later state 2 counts as a rebuffer. The sequence 2, 3, 2,
        // 3, 2 gives rebufferCount 2, because the first 2 comes before any 3. State 1 disarms the
        // flag and shows the cover again.
        switch (playbackState) {
            case 1:
                holder.isBuffering = false;
                holder.coverImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (holder.isBuffering) {
                    holder.rebufferCount++;
                }
                break;
            case 3:
                holder.isBuffering = true;
                break;
        }
    }

    public final void onResumed() {

    }

    @Override
    public final void onSeekProcessed() {

    }

    @Override
    public final void onPositionDiscontinuity(int person) {

    }

    public final void onReleased() {

    }

    public final void onCompleted() {

    }
}
