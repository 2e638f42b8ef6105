/*
 * Keeps every label when the activity's channelTitle is anything but "Following", including a null
 * title. Under "Following", only labels whose isFollowed() is true pass.
 */
package com.fentedex.news.activity;

import com.fentedex.news.data.FollowLabelData;

final class FollowingFilter implements io.reactivex.functions.Predicate {
    private final FollowListActivity activity;

    FollowingFilter(FollowListActivity followListActivity) {
        this.activity = followListActivity;
    }

    @Override
    public final boolean test(Object obj) {
        FollowListActivity followListActivity = this.activity;
        FollowLabelData followLabelData = (FollowLabelData) obj;
        return !"Following".equals(followListActivity.channelTitle) || followLabelData.isFollowed();
    }
}
