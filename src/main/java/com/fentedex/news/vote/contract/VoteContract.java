/*
 * Declares the contract for a vote screen and its presenter. The view reports loading, data, error
 * and empty states, and the model adds nothing to BaseModel.
 */
package com.fentedex.news.vote.contract;

import com.fentedex.common.mvpbase.BaseModel;
import com.fentedex.common.mvpbase.BasePresenter;
import com.fentedex.common.mvpbase.BaseView;
import com.fentedex.news.data.VoteData;

public interface VoteContract {

    interface Model extends BaseModel {

    }

    interface VoteView extends BaseView {

        void showLoading();

        void showVoteData(VoteData voteScheduleBean);

        void showError();

        void showEmpty();

        void hideLoading();
    }

    abstract class Presenter extends BasePresenter<Model, VoteView> {

    }
}
