/*
 * When playback changes, stops the posted progressTick updates, calls removePlayerListener, hides
 * the player view and returns its position and translation to the start.
 */
package com.fentedex.news.listening.widget;

import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import com.fentedex.news.listening.PlayerListener;

final
/**
 * Hides the player view and resets its shared playback state
 */
class PlayerResetCallback implements PlayerListener {

    private final AudioPlayerView playerView;

    @Override
    public final void onPlaybackChanged() {
        playerView.removeCallbacks(playerView.progressTick);
        playerView.removePlayerListener();
        playerView.setVisibility(View.GONE);
        playerView.resetPosition();
        playerView.setTranslationY(0);
        // These fields are static on AudioPlayerView, so the reset to a docked, zero-progress,
        // paused state is seen by every player view, not only this one.
        AudioPlayerView.dockedStart = true;
        AudioPlayerView.progress = 0;
        AudioPlayerView.savedTranslationY = 0f;
        AudioPlayerView.playState = PlaybackStateCompat.STATE_PAUSED;
    }

    PlayerResetCallback(final AudioPlayerView playerView) {
        this.playerView = playerView;
    }
}
