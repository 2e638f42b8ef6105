/*
 * Declares an MVP contract whose Model adds no methods to BaseModel and whose view receives a
 * Match plus display pieces: title, message, loading state, scores, team names, one event's person
 * and description, and home and away status codes. The abstract Presenter only binds the two
 * types.
 */
package com.fentedex.news.football.contract;

import com.fentedex.common.mvpbase.BaseModel;
import com.fentedex.common.mvpbase.BasePresenter;
import com.fentedex.common.mvpbase.BaseView;
import com.fentedex.news.football.data.Match;

public interface MatchDetailsContract {
    interface Model extends BaseModel {

    }

    abstract class Presenter extends BasePresenter<Model, MatchDetailsView> {

    }

    interface MatchDetailsView extends BaseView {
        void showMatch(Match match);
        void showTitle(CharSequence title);
        void showMessage(String message);
        void showLoading();
        void hideLoading();
        void showScore(String homeScore, String awayScore);
        void setActive(boolean isActive);
        void showTeams(String homeTeam, String awayTeam);
        void showEvent(String person, String eventDesc);
        void showStatus(boolean isActive, boolean isTime, int homeStatus, int awayStatus);
    }
}
