/*
 * Syncs a video row's follow view with follow events: each event is cast to FollowLabelHolder, and
 * when its label id equals the row's followId and the follow view exists, the view takes the
 * label's followed state.
 */
package com.fentedex.news.detail;

import android.text.TextUtils;

import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.detail.model.VideoInfoModel;

import io.reactivex.functions.Consumer;

final class FollowStateConsumer implements Consumer {
    private final VideoDetailAdapter.VideoInfoHolder holder;
    private final VideoInfoModel item;

    @Override
    public void accept(Object o) {
        if (TextUtils.equals(item.followId, ((FollowLabelHolder) o).followLabel.id) && holder.followView != null) {
            holder.followView.setFollowed(((FollowLabelHolder) o).followLabel.isFollowed());
        }
    }

    FollowStateConsumer(VideoDetailAdapter.VideoInfoHolder holder, VideoInfoModel item) {
        this.holder = holder;
        this.item = item;
    }
}
