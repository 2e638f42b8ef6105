/*
 * Opens the league follow page for the match's competition when the league name is tapped. It does
 * nothing when the holder's page source is "league_detail" or "cup_standings". The holder's
 * pageSource and context are read at click time, not when the listener is built.
 */
package com.fentedex.news.viewholder;

import android.view.View;

import com.fentedex.news.follow.homepage.LeagueFollowLableActivity;
import com.fentedex.news.football.data.Match;

final class FeaturedLeagueClickListener implements View.OnClickListener {
    private final FeaturedMatchHolder holder;
    private final Match match;

    FeaturedLeagueClickListener(FeaturedMatchHolder holder, Match match) {
        this.holder = holder;
        this.match = match;
    }

    @Override
    public void onClick(View v) {
        FeaturedMatchHolder holder = this.holder;
        Match match = this.match;

        if (!"league_detail".equals(holder.pageSource) && !"cup_standings".equals(holder.pageSource)) {
            LeagueFollowLableActivity.start(holder.context, match.getCompetitionFollowId());
        }

    }
}
