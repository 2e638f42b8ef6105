/*
 * Builds a channel's recommended feed on top of `ArticleListPresenter`. Each refresh first queues
 * an ad-spot request on a daemon thread, which writes the list-ad settings into
 * `RemoteConfigManager`. It then loads recommended follow labels, unless the language code is "sw"
 * or more than three are already held. During a rebuild, `addStableItem` may insert a `SpacerData`
 * near the top when the list ad is enabled, and `addMoveItem` puts one follow-label block at index
 * 10. `updateFollowState` later finds that block in `newDatas` to refresh a single label.
 */
package com.fentedex.news.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fentedex.news.viewholder.FollowLabelListData;
import com.fentedex.news.viewholder.SpacerData;
import com.fentedex.news.channel.FollowLabelHelper;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.fentedex.news.util2.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public final class RecommendFollowPresenter extends ArticleListPresenter<FollowListContract.FollowLabelSource> {

    /**
     * Created in `addMoveItem` and kept as the same object, so `updateFollowState` can find it by
     * `indexOf`.
     */
    private FollowLabelListData followLabelBlock;

    List<FollowLabelData> recommendedFollows = new ArrayList<>();

    public RecommendFollowPresenter(@NonNull FollowListContract.ArticleListView viewHelper, @NonNull String channelId) {
        super(viewHelper, new RecommendFollowRepository(channelId), channelId);
    }

    @Override
    public final void refresh() {
        // Both callbacks are empty. The call matters only for what it stores in
        // `RemoteConfigManager`, which `addStableItem` reads as the list-ad flag on later
        // rebuilds.
        ThreadUtils.postToDaemonDelayed(() -> {
            model.loadPopularLabels(new FollowListContract.DataCallback<List<FollowLabelData>>() {
                @Override
                public void onGetData(List<FollowLabelData> data) {

                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        });

        super.refresh();
        // Loads only when the language code is not "sw" and at most three recommendations are
        // held. For example, an initial empty list triggers a load, and four held labels skip it.
        if (!"sw".equals(CountryManager.getLanguageCode()) && recommendedFollows.size() <= 3) {
            model.loadLabels(new FollowListContract.DataCallback<List<FollowLabelData>>() {
                @Override
                public void onGetData(List<FollowLabelData> list) {
                    // Labels already in the follow cache are removed only when more than two
                    // arrived, matched by `FollowLabelData` equality. For example, five
                    // recommendations with two already followed leave three.
                    if (list != null && list.size() > 2) {
                        List<FollowLabelData> topLabels = FollowLabelHelper.getFollowCache();
                        for (FollowLabelData data : topLabels) {
                            list.remove(data);
                        }
                    }
                    // A null list is stored as an empty list so later size checks stay safe.
                    recommendedFollows = list != null ? list : new ArrayList<>();
                    notifyDataChange();
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
    }

    @Override
    public final void addStableItem(List<BaseData> dataList) {
        // Insert the list ad item at the last non-ad position between 11 and 6
        if (listArticles.size() > 11 && RemoteConfigManager.getListAdShow()) {
            // Scans indices 11 down to 6 and inserts before the first item whose type is not -9.
            // For example, if items 11 and 10 are type -9, the spacer goes in at index 9. If all
            // six are -9, nothing is inserted.
            for (int i = 11; i > 5; i--) {
                if (dataList.get(i).getType() != -9) {
                    dataList.add(i, new SpacerData());
                    break;
                }
            }
        }
        super.addStableItem(dataList);
    }

    @Override
    protected void addMoveItem(List<BaseData> dataList) {
        super.addMoveItem(dataList);
        // Stops a second block from being added when the rebuilt list already contains the current
        // one.
        if (dataList.contains(followLabelBlock)) {
            return;
        }
        // Needs more than two recommendations, and more than ten items so that index 10 exists. A
        // new block object is made here, sharing the `recommendedFollows` list.
        if (recommendedFollows.size() > 2 && dataList.size() > 10) {
            followLabelBlock = new FollowLabelListData();
            followLabelBlock.followLabels = recommendedFollows;
            dataList.add(10, followLabelBlock);
        }
    }

    public void updateFollowState(FollowLabelData data) {
        // An index above 0 means the block is in the current list. The first label with the same
        // id gets the new followed state, and its row is refreshed with that label as the payload.
        int index = newDatas.indexOf(followLabelBlock);
        if (index > 0) {
            List<FollowLabelData> followLabels = followLabelBlock.followLabels;
            for (int i = 0; i < followLabels.size(); i++) {
                FollowLabelData followLabelData = followLabels.get(i);
                if (TextUtils.equals(data.id, followLabelData.id)) {
                    followLabelData.setFollowed(data.isFollowed());
                    adapter.notifyItemChanged(index, followLabelData);
                    break;
                }
            }
        }
    }
}
