/*
 * RxBus consumer that shows the activity's comment view after a successful comment load and hides
 * it otherwise. Every object it receives is cast to OriginalCommentLoadResult.
 */
package com.fentedex.news.newsdetail.original;

import android.view.View;

import com.fentedex.news.data.OriginalCommentLoadResult;

import io.reactivex.functions.Consumer;

final class LoadResultConsumer implements Consumer<Object> {
    private final OriginalCommentPageActivity activity;

    @Override
    public final void accept(Object o) {
        activity.commentView.setVisibility(((OriginalCommentLoadResult) o).isLoadSuccess() ? View.VISIBLE : View.GONE);
    }

    LoadResultConsumer(OriginalCommentPageActivity activity) {
        this.activity = activity;
    }
}
