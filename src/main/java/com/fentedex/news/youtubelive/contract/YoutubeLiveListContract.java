/*
 * Declares the view, presenter and model for a live event's post list. The presenter loads pages
 * from the model by a last-id cursor and a sort type, then drives the view's load state and
 * refresh and load-more indicators.
 */
package com.fentedex.news.youtubelive.contract;

import com.fentedex.common.mvpbase.BaseModel;
import com.fentedex.common.mvpbase.BasePresenter;
import com.fentedex.common.mvpbase.BaseView;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.youtubelive.adapter.YoutubeLiveListAdapter;

import java.util.List;

import io.reactivex.Observable;

/**
 * The posts of a live event: a page at a time, newest or oldest first.
 */
public interface YoutubeLiveListContract {

    interface YoutubeLiveListView extends BaseView {
        /**
         * Takes a load-state class, such as EmptyCallback or ContentView, to show over the list.
         */
        void showCallback(Class<? extends LoadCallback> clazz);

        void finishRefresh();

        void finishLoadMore();

        /**
         * Called when a page came back shorter than requested, meaning no further pages.
         */
        void finishLoadMoreWithNoMoreData();
    }

    abstract class Presenter extends BasePresenter<Model, YoutubeLiveListView> {
        /**
         * Starts over from the first page with the given sort type, which later loadMore calls
         * reuse.
         */
        public abstract void loadList(String liveId, int sortType);

        public abstract void loadMore(String liveId);

        /**
         * The adapter reads items through getCount and getItem.
         */
        public abstract int getCount();

        public abstract ListArticle getItem(int position);

        public abstract void setAdapter(YoutubeLiveListAdapter adapter);
    }

    interface Model extends BaseModel {
        /**
         * lastId is the cursor after which the page starts; count is the page size asked for.
         */
        Observable<List<ListArticle>> getLiveList(String liveId, String lastId, int count, int sortType);
    }
}
