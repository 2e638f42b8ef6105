/*
 * Handles a tap on the subscribed list's view-all cell: opens PodCastCategoryActivity with
 * is_pod_cast set to false. It then reports a button click with a fixed referrer and no item id.
 */
package com.fentedex.news.listening.adapter;

import android.content.Intent;
import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.listening.activity.PodCastCategoryActivity;

final class ViewAllClickListener implements View.OnClickListener {
    private final SubscribedAdapter.SubscribedViewHolder holder;

    ViewAllClickListener(SubscribedAdapter.SubscribedViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(holder.adapter.activity, PodCastCategoryActivity.class);
        intent.putExtra("is_pod_cast", false);
        // Started from the adapter's activity, so the new screen opens in that activity's task
        // without any extra intent flag.
        holder.adapter.activity.startActivity(intent);

        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.action = "button_click";
        builder.referrer = "listen_sub_viewall";
        AnalyticsReporter.reportEvent(builder.build());
    }
}
