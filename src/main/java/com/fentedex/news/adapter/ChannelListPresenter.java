/*
 * Presents a channel list backed by a HeadlineRepository. Each refresh first puts the view into
 * trigger-refresh mode, common items are added only once the list holds at least 20 entries, and
 * addMidRefresh is overridden as a no-op.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.data.BaseData;

import java.util.List;

public final class ChannelListPresenter extends ArticleListPresenter<FollowListContract.PopularSource> {
    public ChannelListPresenter(FollowListContract.ArticleListView view, String channelId) {
        super(view, new HeadlineRepository(channelId), channelId);
    }

    @Override
    public final void addStableItem(List<BaseData> datas) {
        super.addStableItem(datas);
    }

    @Override
    public final void refresh() {
        this.view.setTriggerRefresh(true);
        super.refresh();
    }

    @Override
    public final void addCommonItem(List<BaseData> datas) {
        // A shorter list, for example a first page of 15 items, is left without the common items.
        if (datas.size() >= 20) {
            super.addCommonItem(datas);
        }
    }

    @Override
    protected final void addMidRefresh(int count) {
    }
}
