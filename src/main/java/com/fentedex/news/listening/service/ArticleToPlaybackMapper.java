/*
 * RxJava mapping function that casts each item to ListArticle and returns the media source built
 * for it by the listener's player binder.
 */
package com.fentedex.news.listening.service;

import com.fentedex.news.data.ListArticle;

final class ArticleToPlaybackMapper implements io.reactivex.functions.Function {
    private final PlayerEventListener callback;
    @Override
    public final Object apply(Object li) {
        return callback.playerBinder.createMediaSource((ListArticle) li);
    }
    ArticleToPlaybackMapper(PlayerEventListener callback) {
        this.callback = callback;
    }
}
