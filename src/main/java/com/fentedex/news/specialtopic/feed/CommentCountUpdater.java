/*
 * Runs as the source of an RxJava Observable: it finds the comment count's target row in the
 * presenter's item list, stores the new count on that row, and emits the row's position once
 * before completing.
 */
package com.fentedex.news.specialtopic.feed;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.ListArticle;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Iterator;

final class CommentCountUpdater implements ObservableOnSubscribe {
    private final SpecialTopicPresenter presenter;
    private final String articleId;
    private final int commentCount;

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        SpecialTopicPresenter presenter = this.presenter;
        String articleId = this.articleId;
        int commentCount = this.commentCount;

        // position counts the items stepped past, so at the break it is the index of the first
        // ListArticle whose id equals articleId; e.g. a match on the third item leaves 2.
        int position = 0;
        Iterator iterator = presenter.items.iterator();
        while (iterator.hasNext()) {
            BaseData type = (BaseData) iterator.next();
            if (articleId.equals(type.getId()) && type instanceof ListArticle) {
                ((ListArticle) type).commentNum = commentCount;
                break;
            }
            position++;
        }
        emitter.onNext(position);
        emitter.onComplete();
    }

    CommentCountUpdater(SpecialTopicPresenter presenter, String articleId, int commentCount) {
        this.presenter = presenter;
        this.articleId = articleId;
        this.commentCount = commentCount;
    }
}
