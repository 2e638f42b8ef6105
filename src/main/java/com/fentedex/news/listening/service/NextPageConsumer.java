/*
 * Receives a next-page result from PlayerEventListener as (sources, error) and appends the sources
 * to the end of the binder's playlist. A missing list, or a page shorter than the requested 50,
 * sets reachedEnd, which stops next-page requests until loadPlaylist resets it; a full page clears
 * the flag.
 */
package com.fentedex.news.listening.service;

import io.reactivex.functions.BiConsumer;

import java.util.List;

final class NextPageConsumer implements BiConsumer {

    final PlayerEventListener playerEventListener;
    NextPageConsumer(final PlayerEventListener playerEventListener) {
        this.playerEventListener = playerEventListener;
    }

    @Override
    public final void accept(Object locationList, Object t2) throws Exception {
        List<com.google.android.exoplayer2.source.MediaSource> list =
                (List<com.google.android.exoplayer2.source.MediaSource>) locationList;
        Throwable throwable = (Throwable) t2;
        playerEventListener.playerBinder.reachedEnd = false;
        if (null == list || list.size() < 50) {
            playerEventListener.playerBinder.reachedEnd = true;
        }
        if (null == throwable) {
            if (!list.isEmpty()) {
                playerEventListener.playerBinder.playlist.addMediaSources(list);
            }
        }
    }
}
