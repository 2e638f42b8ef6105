/*
 * Receives a previous-page result as (sources, error), reverses it and inserts it at the front of
 * the binder's playlist, so the first returned item sits right before the old first item: [P1, P2,
 * P3] in front of [H, ...] gives [P3, P2, P1, H, ...]. A missing list or a page shorter than 50
 * sets reachedStart, which stops previous-page requests.
 */
package com.fentedex.news.listening.service;

import io.reactivex.functions.BiConsumer;

import java.util.Collections;
import java.util.List;

final class PrevPageConsumer implements BiConsumer {

    final PlayerEventListener playerEventListener;
    PrevPageConsumer(final PlayerEventListener playerEventListener) {
        this.playerEventListener = playerEventListener;
    }

    @Override
    public final void accept(Object locationList, Object t2) throws Exception {
        List<com.google.android.exoplayer2.source.MediaSource> list = (List<com.google.android.exoplayer2.source.MediaSource>) locationList;
        Throwable throwable = (Throwable) t2;
        playerEventListener.playerBinder.reachedStart = false;
        if (list == null || list.size() < 50) {
            playerEventListener.playerBinder.reachedStart = true;
        }
        if (null == throwable) {
            if (!list.isEmpty()) {
                Collections.reverse(list);
                playerEventListener.playerBinder.playlist.addMediaSources(0, list);
                if (list.size() < 50) {
                    playerEventListener.playerBinder.reachedStart = true;
                }
            }
        }

    }
}
