/*
 * Follow-state callback for one card of FollowCardAdapter. On success the card's follow button
 * takes the followed value that FollowManager passes in. On failure it is set back from the
 * label's own isFollowed(), so the button matches the stored state.
 */
package com.fentedex.news.adapter;

import android.support.annotation.NonNull;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.follow.FollowManager;

final class FollowCardCallback implements FollowManager.FollowCallback {
    final FollowCardAdapter.FollowCardViewHolder holder;
    final FollowLabelData label;

    FollowCardCallback(@NonNull final FollowCardAdapter.FollowCardViewHolder holder, @NonNull final FollowLabelData label) {
        this.holder = holder;
        this.label = label;
    }

    @Override
    public final void onSuccess(boolean followed) {
        holder.followButton.setFollowed(followed);
    }

    @Override
    public final void onFailure() {
        holder.followButton.setFollowed(label.isFollowed());
    }
}
