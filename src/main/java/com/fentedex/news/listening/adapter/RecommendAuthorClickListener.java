/*
 * Handles a tap on a recommended author: opens the author's podcast page through the adapter's
 * activity. It then reports a click event with the author id and name. The event uses the same
 * referrer and source tags as the exposure event sent at bind, but a different action.
 */
package com.fentedex.news.listening.adapter;

import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.listening.activity.PodcastAuthorActivity;

final class RecommendAuthorClickListener implements View.OnClickListener {
    private final RecommendAuthorAdapter.RecommendAuthorViewHolder holder;
    private final FollowLabelData data;

    RecommendAuthorClickListener(RecommendAuthorAdapter.RecommendAuthorViewHolder holder, FollowLabelData data) {
        this.holder = holder;
        this.data = data;
    }

    @Override
    public final void onClick(View v) {
        PodcastAuthorActivity.start(holder.adapter.activity, data.id);

        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.itemId = data.id;
        builder.progress = data.name;
        builder.sourceType = "5";
        builder.action = "10";
        builder.referrer = "listen_youmaylike";
        AnalyticsReporter.reportEvent(builder.build());
    }
}
