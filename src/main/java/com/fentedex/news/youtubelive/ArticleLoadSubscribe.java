package com.fentedex.news.youtubelive;

import com.fentedex.news.data.ListArticle;

import d.b.p;
import d.b.q;

/**
 * Rx source that records the article in history and never emits an item.
 */
final class ArticleLoadSubscribe implements q {
    private final ListArticle article;

    ArticleLoadSubscribe(ListArticle listArticle) {
        this.article = listArticle;
    }

    @Override
    public final void a(p emitter) throws Exception {
        // The emitter is not used, so subscribers get neither items nor completion.
        YoutubeLiveActivity.recordHistory(this.article);
    }
}
