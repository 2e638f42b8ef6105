/*
 * RxJava subscribe action that hands the stored article to PlayerBinder.saveHistory and calls no
 * emitter method.
 */
package com.fentedex.news.listening.service;

import com.fentedex.news.data.ListArticle;

import io.reactivex.ObservableOnSubscribe;

final class ArticleCacheAction implements ObservableOnSubscribe {
    private final ListArticle article;
    @Override
    public final void subscribe(io.reactivex.ObservableEmitter emitter) throws Exception {
        AudioPlayerService.PlayerBinder.saveHistory(article);
    }
    ArticleCacheAction(ListArticle article) {
        this.article = article;
    }
}
