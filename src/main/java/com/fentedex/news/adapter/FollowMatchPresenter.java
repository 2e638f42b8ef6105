/*
 * Presenter for a followed-football list that puts a row of followed labels and a section of
 * matches above the article items. refresh loads the labels once and the matches every time,
 * through callbacks that write back into the labels, matches and matchSection fields.
 * addStableItem then places those sections at the top of the list it is given. setMatchSubscribed
 * changes a match's flag in place and redraws the match section.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.viewholder.FollowLabelsData;
import com.fentedex.news.viewholder.MatchListData;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.football.data.Match;

import java.util.ArrayList;
import java.util.List;

public final class FollowMatchPresenter extends ArticleListPresenter<FollowListContract.FollowMatchSource> {
    List<FollowLabelData> labels = new ArrayList<>();
    List<Match> matches = new ArrayList<>();
    MatchListData matchSection;

    public FollowMatchPresenter(FollowListContract.ArticleListView view, String channelId) {
        super(view, new FootballFollowModelImpl(channelId), channelId);
    }

    @Override
    public final void refresh() {
        super.refresh();

        // Labels are fetched only while none are held. LabelDataCallback replaces the list with
        // one that starts with a placeholder entry, so later refreshes skip this step.
        if(labels == null || labels.size() <= 0) {
            model.loadFollowLabels(new LabelDataCallback(this));
        }

        model.loadFollowMatches(new MatchDataCallback(this));
    }

    @Override
    public final void addStableItem(List<BaseData> stable) {
        if(labels != null && labels.size() > 0) {
            final FollowLabelsData followLabelsData = new FollowLabelsData();
            followLabelsData.labels = labels;
            stable.add(0, followLabelsData);
            // A new MatchListData is made on each call, but it wraps the same matches list that
            // MatchDataCallback clears and refills, so that callback can redraw the section by
            // index.
            if (matches != null && matches.size() > 0) {
                matchSection = new MatchListData();
                matchSection.matches = matches;
                stable.add(1, matchSection);
            }
        } else {
            if (matches != null && matches.size() > 0) {
                matchSection = new MatchListData();
                matchSection.matches = matches;
                stable.add(0, matchSection);
            }
        }
        super.addStableItem(stable);
    }

    public final void setMatchSubscribed(boolean isSubscribed, String matchId) {
        for(Match match : matches) {
            if(match.getMatchId().equals(matchId)) {
                if(match.isSubscribe() == isSubscribed) {
                    return;
                }
                match.setSubscribe(isSubscribed);
                adapter.notifyItemChanged(newDatas.indexOf(matchSection));
            }
        }
    }
}
