/*
 * Sends a click on the follow list's back control to FollowListActivity.onBackPressed, so it acts
 * the same as the system Back key.
 */
package com.fentedex.news.activity;

import android.view.View;

final class FollowBackClickListener implements View.OnClickListener {
    private final FollowListActivity activity;

    FollowBackClickListener(FollowListActivity followListActivity) {
        this.activity = followListActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
