/*
 * Hides the comment bar of MicroBlogDetailActivity when an event's label text matches the id of
 * the article it shows. Null events and an article that is not loaded yet are ignored.
 */
package com.fentedex.news.microblog.ui;

import android.text.TextUtils;
import android.view.View;

import com.fentedex.news.microblog.bean.LabelBean;

import io.reactivex.functions.Consumer;

final class ArticleRemovedConsumer implements Consumer {

    @Override
    public final void accept(Object labelBean) {
        LabelBean labelBean1 = (LabelBean) labelBean;
        if(labelBean1 == null) {
            return;
        }

        // TextUtils.equals also treats two null strings as equal.
        if(activity.article != null && TextUtils.equals(labelBean1.text, activity.article.id)) {
            activity.commentBottomView.setVisibility(View.GONE);
        }
    }

    ArticleRemovedConsumer(MicroBlogDetailActivity activity) {
        this.activity = activity;
    }

    private final MicroBlogDetailActivity activity;
}
