/*
 * Declares an MVP contract with three parts. The Model has two lookups returning RxJava
 * Observables of BaseResponse that wrap FollowLabelData, keyed by an appid or by a follow ID and
 * type. LeagueView has display callbacks for toasts, alerts, notices, loading, counts, timestamps,
 * error codes and follow state. The abstract Presenter is bound to both.
 */
package com.fentedex.news.football.contract;

import com.fentedex.common.mvpbase.BaseModel;
import com.fentedex.common.mvpbase.BasePresenter;
import com.fentedex.common.mvpbase.BaseView;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;

import io.reactivex.Observable;

public interface LeagueContract {

    interface Model extends BaseModel {

        Observable<BaseResponse<FollowLabelData>> getAuthorDetail(String appid);

        Observable<BaseResponse<FollowLabelData>> getFollowDetail(String followID, String followType);
    }

    /**
     * Declares nothing itself and only fixes BasePresenter's generic types to this Model and
     * LeagueView.
     */
    abstract class Presenter extends BasePresenter<Model, LeagueView> {

    }

    interface LeagueView extends BaseView {


        void showToast(String s);

        void showAlert(String s);

        void showNotice(String s);

        void showLoading();

        void hideLoading();

        void showFollowLabel(FollowLabelData labelData);

        void showEmpty();


        void showCount(int cout);

        void showTimestamp(long timestamp);

        void showErrorCode(int code);

        void setFollowed2(boolean bFollowed);

        void showTextPair( String keyid, String keyname);

        void showText( String name);
    }
}
