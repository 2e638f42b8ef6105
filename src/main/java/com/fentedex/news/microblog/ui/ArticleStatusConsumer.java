/*
 * The counterpart that shows the comment bar again: it makes the view visible when a TextBean
 * event's text equals the displayed article's id, and ignores null events or a missing article.
 */
package com.fentedex.news.microblog.ui;

import android.text.TextUtils;
import android.view.View;

import com.fentedex.news.microblog.bean.TextBean;

import io.reactivex.functions.Consumer;

final class ArticleStatusConsumer implements Consumer {
    @Override
    public final void accept(Object textBean1) {
        TextBean textBean = (TextBean) textBean1;
        if(textBean == null) {
            return;
        }

        if(activity.article != null && TextUtils.equals(textBean.text, activity.article.id)) {
            activity.commentBottomView.setVisibility(View.VISIBLE);
        }
    }

    ArticleStatusConsumer(MicroBlogDetailActivity activity) {
        this.activity = activity;
    }

    private final MicroBlogDetailActivity activity;
}
