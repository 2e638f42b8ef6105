/*
 * Opens the league follow page for the match's competition when a list row's league name is
 * tapped. It does nothing when the holder's source is "league_detail" or "cup_standings". The
 * holder's source and context are read at click time.
 */
package com.fentedex.news.viewholder;

import android.view.View;

import com.fentedex.news.follow.homepage.LeagueFollowLableActivity;
import com.fentedex.news.football.data.Match;

final class LeagueListClickListener implements View.OnClickListener {
    private final MatchListHolder2 holder;
    private final Match match;

    LeagueListClickListener(MatchListHolder2 holder, Match match) {
        this.holder = holder;
        this.match = match;
    }

    @Override
    public void onClick(View v) {
        MatchListHolder2 holder = this.holder;
        Match match = this.match;
        if (!"league_detail".equals(holder.source) && !"cup_standings".equals(holder.source)) {
            LeagueFollowLableActivity.start(holder.context, match.getCompetitionFollowId());
        }
    }
}
