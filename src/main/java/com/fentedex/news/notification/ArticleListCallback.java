/*
 * Merges the result of a notification article fetch into KeepAliveService's shared queue and
 * optionally redisplays the queue head.
 */
package com.fentedex.news.notification;

import com.fentedex.news.data.ListArticle;

import io.reactivex.functions.BiConsumer;

import java.util.List;

final class ArticleListCallback implements BiConsumer {
    private final KeepAliveService service;
    private final boolean showFirst;

    ArticleListCallback(KeepAliveService service, boolean showFirst) {
        this.service = service;
        this.showFirst = showFirst;
    }

    @Override
    public void accept(Object o, Object o2) {
        // On a failed fetch the list argument is null and the error arrives in the second
        // argument, so nothing is added here, but the showFirst step below can still show an
        // article already queued.
        List<ListArticle> articles = (List<ListArticle>) o;
        if (articles != null && articles.size() > 0) {
            // Prepending at index 0 puts the new batch ahead of older entries, so it is shown
            // first.
            service.articles.addAll(0, articles);
        }
        if (showFirst && service.articles.size() > 0) {
            service.showArticleNotification(service.articles.get(0), true);
        }
    }

}
