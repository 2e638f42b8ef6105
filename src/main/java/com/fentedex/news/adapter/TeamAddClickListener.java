/*
 * Handles a tap on the "add" tile in `MyTeamAdapter`. It reports a "button_click" event with item
 * id "add", referrer "my_team" and source type "3". It then starts `SelectTeamActivity` for a
 * result through the owning adapter's fragment, so that fragment must be set on the adapter.
 */
package com.fentedex.news.adapter;

import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.football.activity.SelectTeamActivity;

final class TeamAddClickListener implements View.OnClickListener {

    private final MyTeamAdapter.MyTeamViewHolder owner;

    TeamAddClickListener(MyTeamAdapter.MyTeamViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        MyTeamAdapter.MyTeamViewHolder holder = owner;
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.itemId = "add";
        builder.action = "button_click";
        builder.referrer = "my_team";
        builder.sourceType = "3";
        AnalyticsReporter.reportEvent(builder.build());
        SelectTeamActivity.startForResult(holder.adapter.fragment);
    }
}
