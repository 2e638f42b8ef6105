package com.fentedex.news.listening.service;

import d.b.d.b_2;

import java.util.List;

/**
 * Appends fetched sources, then runs DuplicateRemover once the playlist has applied them.
 */
final class PlaylistConsumer implements b_2 {
    final AudioPlayerService.PlayerBinder playerBinder;
    PlaylistConsumer(final AudioPlayerService.PlayerBinder playerBinder) {
        this.playerBinder = playerBinder;
    }

    @Override
    public final void accept(Object o, Object throwable) throws Exception {
        List<com.google.android.exoplayer2.source.s> list = (List<com.google.android.exoplayer2.source.s>) o;
        if (null != playerBinder.playlist) {

            playerBinder.playlist.a(list, new DuplicateRemover(this));
        }
    }
}
