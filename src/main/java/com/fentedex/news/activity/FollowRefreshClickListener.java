/*
 * Forwards a click on the follow list's refresh control to FollowListActivity.refreshData.
 */
package com.fentedex.news.activity;

import android.view.View;

final class FollowRefreshClickListener implements View.OnClickListener {
    private final FollowListActivity activity;

    FollowRefreshClickListener(FollowListActivity followListActivity) {
        this.activity = followListActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.refreshData();
    }
}
