/*
 * Receives the followed labels for FollowMatchPresenter and stores them on the presenter and in
 * RemoteConfigManager.followLabels. It then inserts a leading placeholder entry and posts a
 * LabelRefreshTask to the main thread to rebuild and scroll the list. Failures are ignored, so the
 * previous labels stay in place.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.fentedex.news.util2.ThreadUtils;

import java.util.List;

final class LabelDataCallback implements FollowListContract.DataCallback<List<FollowLabelData>> {
    final FollowMatchPresenter presenter;

    LabelDataCallback(FollowMatchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onGetData(List<FollowLabelData> list) {
        presenter.labels = list;
        // Refilled before the placeholder is added, so it holds only the received labels.
        RemoteConfigManager.followLabels.clear();
        RemoteConfigManager.followLabels.addAll(presenter.labels);
        final FollowLabelData addData = new FollowLabelData();
        addData.id = "match_list_0_1";
        presenter.labels.add(0, addData);
        ThreadUtils.postToMain(new LabelRefreshTask(LabelDataCallback.this));
    }

    @Override
    public final void onFailure(Throwable e) {
        // ignore
    }
}
