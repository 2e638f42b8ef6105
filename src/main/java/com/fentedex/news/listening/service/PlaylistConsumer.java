/*
 * Receives the result of appendAudios as (list, error). On success it appends the built sources to
 * the binder's playlist and, once the playlist has applied them, runs DuplicateRemover on the main
 * handler; an error or a null list adds nothing.
 */
package com.fentedex.news.listening.service;

import io.reactivex.functions.BiConsumer;

import java.util.List;

final class PlaylistConsumer implements BiConsumer {
    final AudioPlayerService.PlayerBinder playerBinder;
    PlaylistConsumer(final AudioPlayerService.PlayerBinder playerBinder) {
        this.playerBinder = playerBinder;
    }

    @Override
    public final void accept(Object o, Object throwable) throws Exception {
        List<com.google.android.exoplayer2.source.MediaSource> list = (List<com.google.android.exoplayer2.source.MediaSource>) o;
        if (throwable != null || list == null) {
            return;
        }
        if (null != playerBinder.playlist) {

            playerBinder.playlist.addMediaSources(list, AudioPlayerService.mainHandler, new DuplicateRemover(this));
        }
    }
}
