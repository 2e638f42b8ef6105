/*
 * Click handler for the home team's name on the match detail screen. It passes its fixed follow
 * data to FollowRouter, with the activity as context. showTeams builds it from the match's home
 * follow id.
 */
package com.fentedex.news.football.activity;

import android.view.View;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.follow.homepage.FollowRouter;

final class HomeNameFollowListener implements View.OnClickListener {
    private final MatchDetailsActivity activity;
    private final FollowLabelData followData;

    @Override
    public final void onClick(View v) {
        FollowRouter.route(activity, followData);
    }

    HomeNameFollowListener(MatchDetailsActivity activity, FollowLabelData followData) {
        this.activity = activity;
        this.followData = followData;
    }
}
