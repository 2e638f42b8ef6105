/*
 * Two view callbacks for follow lists: FollowStateView takes load start and end, refresh end,
 * empty, status and load-state callback changes plus retry, while FollowListView exposes its
 * FollowLabelData and asks for load-more or refresh.
 */
package com.fentedex.news.listening.contract;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;

import java.util.List;

public interface FollowContract {
    interface FollowStateView {
        void onLoadStart();

        void onLoadEnd();

        void onRefreshEnd();

        void showEmpty();

        void showStatus(int status);

        void showCallback(Class<? extends LoadCallback> callback);

        void onRetry();
    }

    interface FollowListView {
        List<FollowLabelData> getFollowLabelData();

        void loadMore ();

        void refresh ();
    }
}
