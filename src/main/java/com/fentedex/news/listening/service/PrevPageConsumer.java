package com.fentedex.news.listening.service;

import d.b.d.b_2;

import java.util.Collections;
import java.util.List;

/**
 * Prepends a previous page of media sources. A page smaller than 50 marks the start as reached.
 */
final class PrevPageConsumer implements b_2 {

    final PlayerEventListener playerEventListener;
    PrevPageConsumer(final PlayerEventListener playerEventListener) {
        this.playerEventListener = playerEventListener;
    }

    @Override
    public final void accept(Object locationList, Object t2) throws Exception {
        List<com.google.android.exoplayer2.source.s> list = (List<com.google.android.exoplayer2.source.s>) locationList;
        Throwable throwable = (Throwable) t2;
        playerEventListener.playerBinder.reachedStart = false;
        if (list == null || list.size() < 50) {
            playerEventListener.playerBinder.reachedStart = true;
        }
        if (null == throwable) {
            if (!list.isEmpty()) {
                // The page is reversed before it is prepended, so the newest-first response ends
                // up in order before the current first entry.
                Collections.reverse(list);
                playerEventListener.playerBinder.playlist.b(list);
                if (list.size() < 50) {
                    playerEventListener.playerBinder.reachedStart = true;
                }
            }
        }

    }
}
