/*
 * MVP contract for one author's podcast audio list. The Model fetches a page of AuthorAudio for a
 * creator, given a last id, a page number and a page size. The Presenter owns the loaded AudioVO
 * items, the author id, the sort type and the total count, and it serves PodcastAudioAdapter
 * through bindAdapter, getItem and getItemCount. The view only ends load-more, marks the end of
 * the data, shows toasts and switches load-state callbacks.
 */
package com.fentedex.news.listening.contract;

import com.fentedex.common.mvpbase.BaseModel;
import com.fentedex.common.mvpbase.BasePresenter;
import com.fentedex.common.mvpbase.BaseView;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.AuthorAudio;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.listening.adapter.PodcastAudioAdapter;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;

import io.reactivex.Observable;

import java.util.List;

public interface PodcastAuthorContract {
    interface Model extends BaseModel {
        Observable<BaseResponse<AuthorAudio>> getPodcastAudioList(String creator, String lastId, int page, int pageSize);
    }

    interface PodcastAuthorView extends BaseView {

        void finishLoadMore();

        void finishLoadMoreWithNoMoreData();

        void showToast(String text);

        void showCallback(Class<? extends LoadCallback> l);
    }

    abstract class Presenter extends BasePresenter<Model, PodcastAuthorView> {

        /**
         * The same call serves both the first load and each load-more. The caller passes no page
         * number, so paging state lives in the presenter.
         */
        public abstract void loadAudioList(String authorId, int pageSize, int sortType);

        public abstract void clearData();

        public abstract List<AudioVO> getDataList();

        public abstract String getAuthorId();

        public abstract int getSortType();

        public abstract int getTotalNum();

        public abstract void bindAdapter(PodcastAudioAdapter adapter);

        public abstract AudioVO getItem(int position);

        public abstract int getItemCount();

        /**
         * Receives player key-value events so items bound to the adapter can reflect playback
         * changes.
         */
        public abstract void notifyPlayerChanged(String key, String value);
    }
}
