/*
 * Opens the detail screen for the tapped related article, then reports the tap to analytics.
 * Holder and article are fixed when the row is bound, so a click acts on the article shown at that
 * bind.
 */
package com.fentedex.news.newsdetail.original;

import android.content.Intent;
import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.newsdetail.NewsDetailActivity;

final class RelatedNewsClickListener implements View.OnClickListener {

    private final OriginalRelatedAdapter.RelatedNewsViewHolder holder;
    private final ListArticle article;

    RelatedNewsClickListener(OriginalRelatedAdapter.RelatedNewsViewHolder holder, ListArticle article) {
        this.holder = holder;
        this.article = article;
    }


    @Override
    public final void onClick(View v) {
        OriginalRelatedAdapter.RelatedNewsViewHolder viewHolder = holder;
        ListArticle item = article;

        // The adapter's context must be able to start an activity without a new-task flag, as an
        // Activity can.
        Intent intent = new Intent(viewHolder.adapter.context, NewsDetailActivity.class);
        intent.putExtra("key_news_id", item.id);
        viewHolder.adapter.context.startActivity(intent);

        // The event is built after startActivity, so an exception while starting the screen means
        // no event is sent.
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.action = "10";
        builder.itemId = item.id;
        builder.referrer = "recommend";
        builder.actionParam = "webmode";
        ReportEvent reportEvent = builder.build();
        AnalyticsReporter.reportEvent(reportEvent);
    }
}
