package com.fentedex.news.listening.service;

import com.fentedex.news.data.ListArticle;

/**
 * Maps each ListArticle to a media source through the listener's binder. Input must be a
 * ListArticle, or the cast fails.
 */
final class ArticleToPlaybackMapper implements d.b.d.g {
    private final AudioPlayerService.PlayerBinder.PlayerEventListener callback;
    @Override
    public final Object apply(Object li) {
        return callback.binder.createMediaSource((ListArticle) li);
    }
    ArticleToPlaybackMapper(AudioPlayerService.PlayerBinder.PlayerEventListener callback) {
        this.callback = callback;
    }
}
