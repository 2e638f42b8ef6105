/*
 * Takes a list as its first argument, stores it in the activity's followLabels, then hands that
 * same list to the adapter; the second argument is never read.
 */
package com.fentedex.news.activity;

import java.util.List;

final class FollowListConsumer implements io.reactivex.functions.BiConsumer {
    private final FollowListActivity activity;

    FollowListConsumer(FollowListActivity followListActivity) {
        this.activity = followListActivity;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        FollowListActivity followListActivity = this.activity;
        followListActivity.followLabels = (List) obj;
        followListActivity.adapter.setData(followListActivity.followLabels);
    }
}
