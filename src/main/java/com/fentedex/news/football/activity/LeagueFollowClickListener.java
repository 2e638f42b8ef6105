/*
 * Click handler that showMessage sets on the detail screen's title. It opens the competition
 * follow page with the competition follow id of the activity's match, read at click time.
 */
package com.fentedex.news.football.activity;

import android.view.View;

import com.fentedex.news.follow.homepage.LeagueFollowLableActivity;

final class LeagueFollowClickListener implements View.OnClickListener {
    private final MatchDetailsActivity activity;

    @Override
    public final void onClick(View v) {
        LeagueFollowLableActivity.start(activity, activity.match.getCompetitionFollowId());
    }

    LeagueFollowClickListener(MatchDetailsActivity activity) {
        this.activity = activity;
    }
}
