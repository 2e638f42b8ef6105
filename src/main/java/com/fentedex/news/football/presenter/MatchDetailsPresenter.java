/*
 * Drives the match details screen. loadMatchInfo fetches one Match, filters it by language and
 * fills the view according to its status. voteHome and voteAway post a vote and hand the reply to
 * HomeVoteObserver or AwayVoteObserver, which call back through getView. Every request is built on
 * a new FootballApiService and switched with IoMainTransformer; only the match-info subscription
 * goes to addDisposable, and its errors are ignored.
 */
package com.fentedex.news.football.presenter;

import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.football.contract.MatchDetailsContract;
import com.fentedex.news.football.data.Match;
import com.fentedex.news.football.net.FootballApiService;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.TextFormatter;
import com.transsnet.news.more.common.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 比赛对阵界面
 */
public class MatchDetailsPresenter extends MatchDetailsContract.Presenter {

    public final void loadMatchInfo(String matchId) {
        ApiFactory.createService(FootballApiService.class)
                .matchInfo(matchId)
                .compose(IoMainTransformer.INSTANCE)
                .subscribe(new Observer<BaseResponse<Match>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(BaseResponse<Match> response) {
                        // The view is filled only when it is attached, bizCode is 10000 and a
                        // match came back; otherwise the reply is ignored.
                        Match match = response.data;
                        MatchDetailsContract.MatchDetailsView view = getView();
                        if (view != null && response.bizCode == 10000 && match != null) {
                            // Matches in another language than the current one are not shown
                            if (!TextUtils.isEmpty(match.getLanguage()) && !TextUtils.equals(match.getLanguage(), CountryManager.getLanguageCode())) {
                                // An empty language counts as matching; a different language stops
                                // before any match data reaches the view.
                                view.hideLoading();
                                return;
                            }
                            view.showMatch(match);
                            view.showMessage(match.getCompetitionName());
                            view.showScore(match.getHomeLogo(), match.getAwayLogo());
                            // The status string picks the title and score calls; an unknown status
                            // sets only the header fields and the team names.
                            String matchStatus = match.getMatchStatus();
                            if ("Fixture".equals(matchStatus)) {
                                view.setActive(match.isSubscribe());
                                // Upcoming matches show the subscribe state and the formatted
                                // start time; Long.valueOf throws NumberFormatException if
                                // startTime is not a number.
                                view.showTitle(TextFormatter.formatTime(Long.valueOf(match.getStartTime()), false));
                            } else if ("Playing".equals(matchStatus)) {
                                // Live and finished matches show the scores, and finished ones
                                // also call showLoading.
                                view.showEvent(match.getHomeScore(), match.getAwayScore());
                                view.showTitle(App.instance.getResources().getString(R.string.live));
                            } else if ("Played".equals(matchStatus)) {
                                view.showEvent(match.getHomeScore(), match.getAwayScore());
                                view.showTitle(App.instance.getString(R.string.end));
                                view.showLoading();
                            } else if ("Uncertain".equals(matchStatus)) {
                                // Uncertain and postponed matches keep the subscribe state, as
                                // fixtures do.
                                view.setActive(match.isSubscribe());
                                view.showTitle(App.instance.getString(R.string.uncertain));
                            } else if ("Postponed".equals(matchStatus)) {
                                view.setActive(match.isSubscribe());
                                view.showTitle(App.instance.getString(R.string.postponed));
                            } else if ("Cancel".equals(matchStatus)) {
                                // A cancelled match blanks both scores with a single space each.
                                view.showEvent(" ", " ");
                                view.showTitle(App.instance.getString(R.string.cancelled));
                            }
                            // Team names are set for every status, after the status-specific
                            // calls.
                            view.showTeams(match.getHomeName(), match.getAwayName());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Votes for the home side of the match's post; selectType "3" is a home vote (as
     * MatchDetailsActivity reads it back).
     */
    public final void voteHome(String postId) {
        // HomeVoteObserver ignores the Disposable in onSubscribe, so this request is not passed to
        // addDisposable.
        ApiFactory.createService(FootballApiService.class).matchVote(postId, "3")
                .compose(IoMainTransformer.INSTANCE)
                .subscribe(new HomeVoteObserver(this));
    }

    /**
     * Votes for the away side; selectType "0" is an away vote.
     */
    public final void voteAway(String postId) {
        // Same flow as voteHome, with the reply handled by AwayVoteObserver.
        ApiFactory.createService(FootballApiService.class).matchVote(postId, "0")
                .compose(IoMainTransformer.INSTANCE)
                .subscribe(new AwayVoteObserver(this));
    }

}
