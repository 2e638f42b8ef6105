/*
 * Opens a topic card's label through FollowRouter with the adapter's activity, after logging one
 * fixed analytics event. Unlike FollowClickListener, the event name does not depend on the
 * adapter's source.
 */
package com.fentedex.news.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.follow.homepage.FollowRouter;

final class TopicClickListener implements View.OnClickListener {
    private final FollowLabelAdapter.FollowLabelViewHolder holder;
    private final FollowLabelData label;

    TopicClickListener(@NonNull final FollowLabelAdapter.FollowLabelViewHolder holder, @NonNull final FollowLabelData label) {
        this.holder = holder;
        this.label = label;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsReporter.reportNewsEvent(null, "2","follow_topic_mainpage_for_you_recommend",null);
        FollowRouter.route(holder.adapter.activity, label);
    }
}
