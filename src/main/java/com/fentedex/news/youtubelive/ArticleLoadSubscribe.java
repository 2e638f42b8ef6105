/*
 * Observable source that, when subscribed, only records the given article through
 * YoutubeLiveActivity.recordHistory. It calls no onNext or onComplete on the emitter.
 */
package com.fentedex.news.youtubelive;

import com.fentedex.news.data.ListArticle;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

final class ArticleLoadSubscribe implements ObservableOnSubscribe {
    private final ListArticle article;

    ArticleLoadSubscribe(ListArticle listArticle) {
        this.article = listArticle;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) throws Exception {
        YoutubeLiveActivity.recordHistory(this.article);
    }
}
