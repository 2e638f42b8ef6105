/*
 * Handles a tap on a match list row. It reports a "match_click" event with source type "3", the
 * match id, the holder's page name and its source as referrer. Then it opens match details for
 * that match. The holder's fields are read when tapped, so the event uses their values at that
 * moment.
 */
package com.fentedex.news.viewholder;

import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.football.activity.MatchDetailsActivity;
import com.fentedex.news.football.data.Match;

final class MatchListClickListener implements View.OnClickListener {
    private final MatchListHolder2 holder;
    private final Match match;

    MatchListClickListener(MatchListHolder2 holder, Match match) {
        this.holder = holder;
        this.match = match;
    }

    @Override
    public void onClick(View v) {
        MatchListHolder2 holder = this.holder;
        Match match = this.match;
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.fromType = holder.pageName;
        builder.itemId = match.getMatchId();
        builder.action = "match_click";
        builder.referrer = holder.source;
        builder.sourceType = "3";
        AnalyticsReporter.reportEvent(builder.build());
        MatchDetailsActivity.startWithMatch(holder.context, match);
    }
}
