package com.fentedex.news.listening.widget;

import io.reactivex.functions.Consumer;

final
/**
 * Event consumer that refreshes the player view on every event
 */
class PlayerViewRefresher implements Consumer {

    private final AudioPlayerView playerView;

    @Override
    public final void accept(final Object o) {
        // Ignores the event value; any emission triggers a refresh.
        playerView.resetPosition();
    }

    PlayerViewRefresher(final AudioPlayerView playerView) {
        this.playerView = playerView;
    }
}
