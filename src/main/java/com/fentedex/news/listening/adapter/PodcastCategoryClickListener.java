package com.fentedex.news.listening.adapter;

import android.view.View;

import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.listening.SubscriptionStore;
import com.fentedex.news.listening.activity.PodcastAuthorActivity;
import com.fentedex.news.widget.base.exposure.view.ExConstraintLayout;

/**
 * Opens the author's page, sets the click report, and clears the entry's new mark.
 */
final class PodcastCategoryClickListener implements View.OnClickListener {
    private final PodcastCategoryViewHolder holder;

    PodcastCategoryClickListener(PodcastCategoryViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        ExConstraintLayout rootView = (ExConstraintLayout) v;
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.itemId = holder.data.id;
        builder.referrer = holder.fromCategory ? "podcast_category" : "listen_subscribed_page";
        builder.action = "10";
        builder.sourceType = "5";
        // Sets the click builder on the row view rather than sending it directly.
        rootView.setViewReportBuilder(builder);

        PodcastAuthorActivity.start(holder.activity, holder.data.id);
        // Clears the flag before storing, so the stored copy no longer counts as new and the hint
        // stays hidden on rebind. Only rows from the subscribed page are stored.
        holder.data.isNew = false;
        if (!holder.fromCategory) {
            SubscriptionStore.subscribe(holder.data);
        }
        holder.updateHint.setVisibility(View.GONE);
    }
}
