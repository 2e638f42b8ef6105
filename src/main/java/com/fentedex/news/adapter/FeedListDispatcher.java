package com.fentedex.news.adapter;

import com.fentedex.news.adapter.FollowListContract.DataCallback;

import java.util.List;

/**
 * Hands a loaded feed list to its callback.
 */
final class FeedListDispatcher {

    private FeedListDispatcher() {
    }

    /**
     * Passes the raw list on unchanged. A null callback throws.
     */
    static void dispatchData(DataCallback callback, List list) {
        callback.onGetData(list);
    }
}
