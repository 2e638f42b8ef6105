/*
 * MVP contract for the listening home page. The Model exposes the author lists and the channel
 * config as RxJava observables wrapped in BaseResponse. The Presenter starts both requests, keeps
 * the page rows as BaseData items that getDataList returns, and keeps the subscribed-authors row
 * reachable on its own through getSubscribedList. The view only reacts to it: it ends the
 * pull-to-refresh, redraws the list, shows toasts and switches load-state callbacks.
 */
package com.fentedex.news.listening.contract;

import com.fentedex.common.mvpbase.BaseModel;
import com.fentedex.common.mvpbase.BasePresenter;
import com.fentedex.common.mvpbase.BaseView;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.CommonConfigResponse;
import com.fentedex.news.listening.data.ListenAuthors;
import com.fentedex.news.listening.data.SubscribedAuthors;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;

import io.reactivex.Observable;

import java.util.List;

public interface ListenHomeContract {
    interface Model extends BaseModel {
        Observable<BaseResponse<ListenAuthors>> getListenAuthors();

        Observable<BaseResponse<List<CommonConfigResponse>>> getListenChannelConfig();
    }

    interface ListenHomeView extends BaseView{

        void finishRefresh();

        void notifyDataSetChanged();

        void showToast(String text);

        void showCallback(Class<? extends LoadCallback> l);
    }

    abstract class Presenter extends BasePresenter<Model, ListenHomeView> {

        public abstract void getListenAuthors();

        /**
         * Called when the page stops while visible or becomes hidden, so the subscribed tip does
         * not stay up after the user leaves.
         */
        public abstract void hideTipView();

        public abstract void getListenChannelConfig();

        public abstract List<BaseData> getDataList();

        public abstract SubscribedAuthors getSubscribedList();
    }

}
