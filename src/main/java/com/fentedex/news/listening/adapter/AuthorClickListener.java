/*
 * Handles a tap on one subscribed author cell. It opens that author's podcast page through the
 * activity held by the owning SubscribedAdapter. It then reports a click event carrying the author
 * id and fixed source, action and referrer tags.
 */
package com.fentedex.news.listening.adapter;

import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.listening.activity.PodcastAuthorActivity;

final class AuthorClickListener implements View.OnClickListener {
    private final SubscribedAdapter.SubscribedViewHolder holder;
    /**
     * Captured when the cell is bound. Each bind creates a new listener, so a recycled holder
     * never opens an earlier author.
     */
    private final FollowLabelData data;

    AuthorClickListener(SubscribedAdapter.SubscribedViewHolder holder,FollowLabelData data) {
        this.holder = holder;
        this.data = data;
    }

    @Override
    public final void onClick(View v) {
        PodcastAuthorActivity.start(holder.adapter.activity, data.id);

        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.itemId = data.id;
        builder.sourceType = "5";
        builder.action = "10";
        builder.referrer = "listen_sub";
        AnalyticsReporter.reportEvent(builder.build());
    }
}
