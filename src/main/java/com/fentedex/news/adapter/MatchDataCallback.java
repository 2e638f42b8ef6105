/*
 * Receives followed matches for FollowMatchPresenter, refills the presenter's matches list in
 * place, formats each start time and updates the match section in the presenter's list. Because
 * the section wraps that same list, an existing section is redrawn by its index. A missing section
 * triggers a full notifyDataChange, and an empty result or a failure removes the section.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.football.data.Match;
import com.fentedex.news.util2.TextFormatter;

import java.util.List;

final class MatchDataCallback implements FollowListContract.DataCallback<List<Match>> {
    final FollowMatchPresenter presenter;

    MatchDataCallback(FollowMatchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onGetData(List<Match> list) {
        presenter.matches.clear();
        presenter.matches.addAll(list);

        for (Match match : presenter.matches) {
            String startTime = match.getStartTime();
            // A match with a null start time is skipped; later matches are still formatted.
            if(null == startTime) continue;
            // The start time must be a decimal number string; otherwise Long.parseLong throws
            // NumberFormatException, which ends this callback before the section is updated.
            long startTimestamp = Long.parseLong(startTime);
            boolean showDate = true;
            String startTimeStr = TextFormatter.formatTime(startTimestamp, showDate);
            match.setStartTimestr(startTimeStr);
        }

        if(presenter.matches.isEmpty()) {
            int removedIndex = presenter.newDatas.indexOf(presenter.matchSection);
            if (removedIndex != -1) {
                presenter.adapter.notifyItemRemoved(removedIndex);
                presenter.newDatas.remove(presenter.matchSection);
            }
        } else {
            int index = presenter.newDatas.indexOf(presenter.matchSection);
            if (index != -1) {
                presenter.adapter.notifyItemChanged(index);
            } else {
                presenter.notifyDataChange();
            }
        }

        presenter.view.scrollToTop();
    }

    @Override
    public final void onFailure(Throwable e) {
        presenter.matches.clear();
        int index = presenter.newDatas.indexOf(presenter.matchSection);
        if (index != -1) {
            presenter.adapter.notifyItemRemoved(index);
            presenter.newDatas.remove(presenter.matchSection);
        }
    }
}
