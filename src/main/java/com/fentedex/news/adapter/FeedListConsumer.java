/*
 * Rx BiConsumer that casts the emitted value to a List and passes it, together with the stored
 * DataCallback, to FeedListDispatcher.dispatchData.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.adapter.FollowListContract.DataCallback;
import java.util.List;

final class FeedListConsumer implements io.reactivex.functions.BiConsumer {

    private final DataCallback listener;

    FeedListConsumer(DataCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object value, Object error) throws Exception {
        FeedListDispatcher.dispatchData(listener, (List) value);
    }
}
