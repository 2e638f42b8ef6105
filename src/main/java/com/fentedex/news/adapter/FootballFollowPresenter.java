/*
 * Builds the header area of the football follow feed from four blocks: a league banner, a my-team
 * strip, a headline and the subscribed matches. `refresh` starts all four loads through
 * `FootballFollowModelImpl`. Each success callback stores its block and calls the inherited
 * `notifyDataChange`, and that rebuild runs `addStableItem`, which puts the stored blocks above
 * the articles. `selectPopular` and `selectFeed` change the stored blocks in place and refresh
 * single rows using payload strings, so the blocks must be the same objects that sit in
 * `newDatas`.
 */
package com.fentedex.news.adapter;

import android.text.TextUtils;

import com.fentedex.news.viewholder.FollowLabelsBannerData;
import com.fentedex.news.viewholder.FollowLabelsData2;
import com.fentedex.news.viewholder.MatchItem;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.HeadlineBean;
import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.base2.MatchHolder;
import com.fentedex.news.football.data.Match;
import com.fentedex.news.remoteconfig.RemoteConfigManager;

import java.util.ArrayList;
import java.util.List;

public final class FootballFollowPresenter extends ArticleListPresenter<FollowListContract.FollowMatchSource> implements FollowListContract.ArticleActionHandler {

    /**
     * Stays null until a league config load succeeds with at least one label. After that it is
     * kept and never reloaded by this presenter.
     */
    FollowLabelsBannerData leagueBlock;
    /**
     * Its first entry is the "add_icon" placeholder, and followed teams come after it. Both
     * `loadMyTeams` and `selectPopular` build it that way.
     */
    FollowLabelsData2 myTeamBlock;
    /**
     * One `MatchItem` per subscribed match. Only the first has `showTitle` set.
     */
    List<MatchItem> matches = new ArrayList<>();
    HeadlineBean headline;

    public FootballFollowPresenter(FollowListContract.ArticleListView viewHelper) {
        super(viewHelper, new FootballFollowModelImpl("football"), "football");
    }

    @Override
    public boolean showHeadline() {
        return false;
    }

    @Override
    public final void refresh() {
        super.refresh();
        // An empty or failed league load leaves `leagueBlock` null, so the next refresh tries
        // again. Once a load succeeds, it is not repeated.
        if (leagueBlock == null) {
            model.loadFollowLabels(new FollowListContract.DataCallback<List<FollowLabelData>>() {
                @Override
                public final void onGetData(List<FollowLabelData> labels) {
                    if (labels == null || labels.size() <= 0) {
                        return;
                    }
                    leagueBlock = new FollowLabelsBannerData();
                    leagueBlock.labels = labels;
                    // The shared `RemoteConfigManager.followLabels` list is cleared and refilled
                    // so it mirrors exactly the labels just loaded.
                    RemoteConfigManager.followLabels.clear();
                    RemoteConfigManager.followLabels.addAll(labels);
                    notifyDataChange();
                    view.scrollToTop();
                }

                @Override
                public final void onFailure(Throwable e) {
                }
            });
        }

        loadMyTeams();

        model.getHeadlineList("first", 5, mChannelId, new FollowListContract.DataCallback<HeadlineBean>() {
            @Override
            public final void onGetData(HeadlineBean headline) {
                // `headline` itself is assumed non-null. An empty or null `headlines` list clears
                // a previously stored headline, so it leaves the feed on the next rebuild.
                if (headline.headlines != null && headline.headlines.size() > 0) {
                    FootballFollowPresenter.this.headline = headline;
                    FootballFollowPresenter.this.headline.showStyle = -11;
                    notifyDataChange();
                    view.scrollToTop();
                } else {
                    FootballFollowPresenter.this.headline = null;
                    notifyDataChange();
                    view.scrollToTop();
                }
            }

            @Override
            public final void onFailure(Throwable e) {

            }
        });

        model.loadSubscribedMatches(new FollowListContract.DataCallback<List<Match>>() {
            @Override
            public final void onGetData(List<Match> matches) {
                // The list is replaced, not appended to, so repeated refreshes do not duplicate
                // matches. For example, three matches become items with `showTitle` true, false,
                // false.
                FootballFollowPresenter.this.matches.clear();
                for (int i = 0; i < matches.size(); i++) {
                    Match match = matches.get(i);
                    MatchItem item = new MatchItem();
                    item.match = match;
                    item.showTitle = i == 0;
                    FootballFollowPresenter.this.matches.add(item);
                }
                notifyDataChange();
                view.scrollToTop();
            }

            @Override
            public final void onFailure(Throwable e) {
                // On failure the old matches are dropped, so stale fixtures are not shown.
                matches.clear();
                notifyDataChange();
            }
        });
    }

    private void loadMyTeams() {
        model.loadRecommendLabels(new FollowListContract.DataCallback<List<FollowLabelData>>() {
            @Override
            public final void onGetData(List<FollowLabelData> labels) {
                // A null list keeps any previous `myTeamBlock`. An empty list still builds a block
                // holding only the add entry.
                if (labels != null) {
                    myTeamBlock = new FollowLabelsData2();
                    List<FollowLabelData> labelList = new ArrayList<>();
                    // Leading entry shown as the "add team" button
                    FollowLabelData add = new FollowLabelData();
                    add.id = "add_icon";
                    labelList.add(add);
                    labelList.addAll(labels);
                    myTeamBlock.followLabels = labelList;
                    notifyDataChange();
                }
            }

            @Override
            public final void onFailure(Throwable e) {
            }
        });
    }

    @Override
    public final void addStableItem(List<BaseData> dataList) {
        if (matches != null && matches.size() > 0) {
            dataList.addAll(0, matches);
        }
        if (headline != null) {
            dataList.add(0, headline);
        }
        if (myTeamBlock != null) {
            dataList.add(0, myTeamBlock);
        }
        if (leagueBlock != null) {
            dataList.add(0, leagueBlock);
        }
        super.addStableItem(dataList);
    }

    @Override
    public final void selectPopular(FollowLabelHolder holder) {
        if (myTeamBlock != null) {
            // A newly selected label goes in at index 1, right after the add entry, so the newest
            // follow shows first. The row is refreshed with the "updateMyTeam" payload instead of
            // a full rebuild.
            if (holder.selected) {
                myTeamBlock.followLabels.add(1, holder.followLabel);
                adapter.notifyItemChanged(newDatas.indexOf(myTeamBlock), "updateMyTeam");
            } else {
                // Removal relies on `FollowLabelData` equality. The row is refreshed only if
                // something was actually removed.
                if (myTeamBlock.followLabels.remove(holder.followLabel)) {
                    adapter.notifyItemChanged(newDatas.indexOf(myTeamBlock), "updateMyTeam");
                }
            }
        } else {
            // With no block yet, a deselect does nothing. A select builds the block from scratch
            // and needs a full rebuild, because the block has no row to notify yet.
            if (holder.selected) {
                myTeamBlock = new FollowLabelsData2();
                List<FollowLabelData> labels = new ArrayList<>();
                FollowLabelData add = new FollowLabelData();
                add.id = "add_icon";
                labels.add(add);
                labels.add(holder.followLabel);
                myTeamBlock.followLabels = labels;
                notifyDataChange();
            }
        }
    }

    @Override
    public final void selectFeed(MatchHolder holder) {
        if (matches == null) {
            return;
        }
        for (MatchItem item : matches) {
            Match match = item.match;
            // Matches are compared by id. Only the first matching item is updated, and its row is
            // refreshed with the "updateMatchSubscribe" payload.
            if (TextUtils.equals(holder.match.getMatchId(), match.getMatchId())) {
                match.setSubscribe(holder.enabled);
                adapter.notifyItemChanged(newDatas.indexOf(item), "updateMatchSubscribe");
                break;
            }
        }
    }

    @Override
    public final void clearSelection() {
        // Clearing the selection reloads the team list from the server, which replaces any local
        // edits made by `selectPopular`.
        loadMyTeams();
    }
}
