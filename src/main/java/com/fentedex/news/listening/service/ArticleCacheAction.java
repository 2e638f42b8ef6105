package com.fentedex.news.listening.service;

import com.fentedex.news.data.ListArticle;

import d.b.q;

/**
 * When run, passes the article to PlayerBinder.saveHistory; the emitter is not used.
 */
final class ArticleCacheAction implements q {
    private final ListArticle article;
    @Override
    public final void a(d.b.p emitter) throws Exception {
        AudioPlayerService.PlayerBinder.saveHistory(article);
    }
    ArticleCacheAction(ListArticle article) {
        this.article = article;
    }
}
