/*
 * Keeps the follow button on the detail screen in step with follow changes made elsewhere. Each
 * FollowLabelHolder event whose label id equals the article publisher's authorId is passed on to
 * showFollowState as its isFollowed value.
 */
package com.fentedex.news.microblog.ui;

import android.text.TextUtils;

import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.data.FollowLabelData;

import io.reactivex.functions.Consumer;

final class FollowStateConsumer implements Consumer {

    @Override
    public final void accept(Object followLabelHolder) {
        FollowLabelHolder followLabelHolder1 =
            (FollowLabelHolder) followLabelHolder;
        if(followLabelHolder1 == null) {
            return;
        }

        FollowLabelData followLabelData = followLabelHolder1.followLabel;
        if(followLabelData == null) {
            return;
        }

        // Events for other authors, or an article with no publisher, leave the shown state
        // untouched.
        if(activity.article.publisher == null || !TextUtils.equals(activity.article.publisher.authorId, followLabelData.id)) {
            return;
        }

        activity.showFollowState(followLabelData.isFollowed);
    }

    FollowStateConsumer(MicroBlogDetailActivity activity) {
        this.activity = activity;
    }

    private final MicroBlogDetailActivity activity;
}
