package com.fentedex.news.newsdetail;

import android.text.TextUtils;

import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.data.FollowLabelData;

import java.util.List;

final class FollowUpdateConsumer implements io.reactivex.functions.Consumer {
    private final NewsDetailActivity activity;

    FollowUpdateConsumer(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    @Override
    public final void accept(Object obj) {
        NewsDetailActivity newsDetailActivity = this.activity;
        FollowLabelHolder followLabelHolder = (FollowLabelHolder) obj;
        // Only the first followed label is synced, and only when it is the label whose follow
        // state changed; the like item is redrawn on any change when it has a follows list.
        if (newsDetailActivity.likeItem != null) {
            List<FollowLabelData> list = newsDetailActivity.likeItem.data.detail.follows;
            if (list != null && list.size() > 0) {
                if (TextUtils.equals(list.get(0).id, followLabelHolder.followLabel.id)) {
                    list.get(0).isFollowed = followLabelHolder.followLabel.isFollowed;
                }
                // If the like item is no longer in items, indexOf gives -1 and that index is
                // passed on as is.
                newsDetailActivity.adapter.notifyItemChanged(newsDetailActivity.items.indexOf(newsDetailActivity.likeItem));
            }
        }
    }
}
