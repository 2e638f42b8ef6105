/*
 * Handles a tap on a featured match row. It reports a "match_click" event with source type "3",
 * the match id, and the holder's page name and page source. Then it opens match details for that
 * match. The holder's fields are read at click time, so later changes to them show up in the
 * event.
 */
package com.fentedex.news.viewholder;

import android.view.View;

import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.football.activity.MatchDetailsActivity;
import com.fentedex.news.football.data.Match;

final class FeaturedMatchClickListener implements View.OnClickListener {
    private final FeaturedMatchHolder holder;
    private final Match match;

    FeaturedMatchClickListener(FeaturedMatchHolder holder, Match match) {
        this.holder = holder;
        this.match = match;
    }

    @Override
    public void onClick(View v) {
        FeaturedMatchHolder holder = this.holder;
        Match match = this.match;
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.fromType = holder.pageName;
        builder.itemId = match.getMatchId();
        builder.action = "match_click";
        builder.referrer = holder.pageSource;
        builder.sourceType = "3";
        AnalyticsReporter.reportEvent(builder.build());
        MatchDetailsActivity.startWithMatch(holder.context, match);
    }
}
