/*
 * Handles a click on a topic's follow button in FollowLabelAdapter. It first reports an analytics
 * event whose name depends on whether the label is followed and on the adapter's source string. It
 * then asks FollowManager to toggle the follow and passes the result to a FollowLabelCallback for
 * the same holder and label.
 */
package com.fentedex.news.adapter;

import android.support.annotation.NonNull;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.widget.FollowButton;

final class FollowClickListener implements FollowButton.OnFollowClickListener {
    private final FollowLabelAdapter.FollowLabelViewHolder holder;
    private final FollowLabelData label;

    FollowClickListener(@NonNull final FollowLabelAdapter.FollowLabelViewHolder holder, @NonNull final FollowLabelData label) {
        this.holder = holder;
        this.label = label;
    }

    @Override
    public final void onFollowClick(FollowButton followButton) {

        // The state is read before toggleFollow runs, so it is the state the click changes away
        // from. For example, a followed label in a "popular" adapter reports
        // "unfollow_topic_popular". A source other than "recommend", "popular" or "foryou" reports
        // nothing but still toggles.
        if(label.isFollowed()) {
            if("recommend".equals(holder.adapter.source)) {
                AnalyticsReporter.reportNewsEvent(null, "2", "unfollow_topic_recommended", null);
            } else if("popular".equals(holder.adapter.source)) {
                AnalyticsReporter.reportNewsEvent(null, "2", "unfollow_topic_popular", null);
            } else if("foryou".equals(holder.adapter.source)) {
                AnalyticsReporter.reportNewsEvent(null, "2", "unfollow_topic_for_you_recommend", null);
            }
        } else {
            if("recommend".equals(holder.adapter.source)) {
                AnalyticsReporter.reportNewsEvent(null, "2", "follow_topic_recommended", null);
            } else if("popular".equals(holder.adapter.source)) {
                AnalyticsReporter.reportNewsEvent(null, "2", "follow_topic_popular", null);
            } else if("foryou".equals(holder.adapter.source)) {
                AnalyticsReporter.reportNewsEvent(null, "2", "follow_topic_for_you_recommend", null);
            }
        }
        FollowManager.getInstance().toggleFollow(label, new FollowLabelCallback(holder, label));
    }
}
