/*
 * Runs on the main handler after PlaylistConsumer's append and removes one repeat of the
 * playlist's first item. It finds the first later source whose ListArticle id equals item 0's id,
 * moves item 0 to just before that copy and removes the copy, so [X, A, B, X, C] becomes [A, B, X,
 * C].
 */
package com.fentedex.news.listening.service;

import com.fentedex.news.data.ListArticle;

final class DuplicateRemover implements Runnable {
    final PlaylistConsumer playlistConsumer;
    DuplicateRemover(final PlaylistConsumer playlistConsumer) {
        this.playlistConsumer = playlistConsumer;
    }

    @Override
    public final void run() {
        int length = playlistConsumer.playerBinder.playlist.getSize();
        String id = "";
        Object object = playlistConsumer.playerBinder.playlist.getMediaSource(0).getTag();
        if (object instanceof ListArticle) {
            id = ((ListArticle) object).id;
        }
        for (int i = 1; i < length; i++) {
            Object tag = playlistConsumer.playerBinder.playlist.getMediaSource(i).getTag();
            if (tag instanceof ListArticle) {
                if (((ListArticle) tag).id.equals(id)) {
                    playlistConsumer.playerBinder.playlist.moveMediaSource(0, i - 1);
                    playlistConsumer.playerBinder.playlist.removeMediaSource(i);
                    break;
                }
            }
        }
    }
}
