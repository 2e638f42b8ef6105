/*
 * Receives the reply to a home vote for MatchDetailsPresenter. A result of 100 makes the attached
 * view show the home side as chosen, with the win and lose support figures from the reply. Any
 * other result leaves the view untouched, and subscription, errors and completion are ignored.
 */
package com.fentedex.news.football.presenter;

import android.text.TextUtils;

import com.fentedex.news.football.contract.MatchDetailsContract;
import com.fentedex.news.football.data.Vote;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public final class HomeVoteObserver implements Observer<Vote> {

    final MatchDetailsPresenter presenter;

    public HomeVoteObserver(MatchDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Vote vote) {
        if(vote.getResult() == 100) {
            MatchDetailsContract.MatchDetailsView view =
                    presenter.getView();
            if (view != null) {
                // The flags true, false mark the home choice; AwayVoteObserver passes them the
                // other way round.
                view.showStatus(true, false,
                        vote.getData().getWinSupp(), vote.getData().getLoseSupp());
            }
        }else{
            MatchDetailsContract.MatchDetailsView view =
                    presenter.getView();
            if (view != null) {
                if(!TextUtils.isEmpty(vote.getResultDesc())){
                }
            }
        }
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }

}
