/*
 * Handles a tap on a team tile in `MyTeamAdapter`. It first reports a "button_click" event with
 * the label's id, referrer "my_team" and source type "3", then hands the label to `FollowRouter`
 * together with the owning adapter's activity. The event is sent before navigation, so it is
 * recorded even if routing leaves the screen.
 */
package com.fentedex.news.adapter;

import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.follow.homepage.FollowRouter;

final class FollowLabelClickListener implements View.OnClickListener {

    private final MyTeamAdapter.MyTeamViewHolder owner;
    private final FollowLabelData label;

    FollowLabelClickListener(MyTeamAdapter.MyTeamViewHolder owner,
                             FollowLabelData label) {
        this.owner = owner;
        this.label = label;
    }

    @Override
    public final void onClick(View v) {
        MyTeamAdapter.MyTeamViewHolder holder = owner;
        FollowLabelData data = label;
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.itemId = data.id;
        builder.action = "button_click";
        builder.referrer = "my_team";
        builder.sourceType = "3";
        AnalyticsReporter.reportEvent(builder.build());
        // Navigation uses the activity held by the holder's adapter, so that adapter must have
        // been given its activity before any tile can be tapped.
        FollowRouter.route(holder.adapter.activity, data);
    }
}
