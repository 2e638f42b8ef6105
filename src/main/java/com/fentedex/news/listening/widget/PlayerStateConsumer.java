/*
 * Copies the position of each PositionEvent into the static AudioPlayerView.playState, which all
 * player views share.
 */
package com.fentedex.news.listening.widget;

import android.support.v4.media.session.PlaybackStateCompat;

import com.fentedex.news.listening.PositionEvent;

import io.reactivex.functions.Consumer;

final
/**
 * Event consumer for player view state updates
 */
class PlayerStateConsumer implements Consumer {

    private final AudioPlayerView playerView;

    @Override
    public final void accept(final Object o) {
        // Any other event type fails here with a ClassCastException.
        final PositionEvent event = (PositionEvent) o;
        AudioPlayerView.playState = event.position;
        // While a resume is pending, the first paused report is turned into playing and the flag
        // is cleared, so later pauses pass through unchanged.
        if (playerView.resumePending && AudioPlayerView.playState == PlaybackStateCompat.STATE_PAUSED) {
            AudioPlayerView.playState = PlaybackStateCompat.STATE_PLAYING;
            playerView.resumePending = false;
        }
    }

    PlayerStateConsumer(final AudioPlayerView playerView) {
        this.playerView = playerView;
    }
}
