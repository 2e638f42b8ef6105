/*
 * Opens FollowExploreActivity from the follow list with request code 10, so the result comes back
 * to FollowListActivity under that code.
 */
package com.fentedex.news.activity;

import android.content.Intent;
import android.view.View;

final class FollowExploreClickListener implements View.OnClickListener {
    private final FollowListActivity activity;

    FollowExploreClickListener(FollowListActivity followListActivity) {
        this.activity = followListActivity;
    }

    @Override
    public final void onClick(View view) {
        FollowListActivity followListActivity = this.activity;
        followListActivity.startActivityForResult(new Intent(followListActivity, FollowExploreActivity.class), 10);
    }
}
