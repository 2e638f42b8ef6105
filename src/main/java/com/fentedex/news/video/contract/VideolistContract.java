/*
 * Defines the MVP contract for a video list screen. The view receives signals that a refresh or
 * load-more finished, load-state callbacks, header updates and toasts. The presenter is tied to a
 * Model and a VideoListView through BasePresenter and offers list operations keyed by channel,
 * video or author id. The model returns RxJava Observables of video lists or of a comment
 * response.
 */
package com.fentedex.news.video.contract;

import com.fentedex.common.mvpbase.BaseModel;
import com.fentedex.common.mvpbase.BasePresenter;
import com.fentedex.common.mvpbase.BaseView;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.video.list.VideoListAdapter;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;

import io.reactivex.Observable;

import java.util.List;

public interface VideolistContract {

    interface VideoListView extends BaseView {

        /**
         * enableLoadMore and pageSize let the view decide whether further pages may be requested
         * after a refresh.
         */
        void refreshComplete(boolean enableLoadMore, int pageSize);

        void finishLoadMore();

        /**
         * Variant of finishLoadMore for when a load returns no further items.
         */
        void finishLoadMoreWithNoMoreDate();

        void showSuccess();

        /**
         * The load state to show is chosen by passing a LoadCallback subclass rather than an
         * instance.
         */
        void showCallback(Class<? extends LoadCallback> clazz);

        void updateHeader(ListVideo listVideo);

        void showToast(String text);
    }

    abstract class Presenter extends BasePresenter<Model, VideoListView> {
        public abstract void refresh(String channelId);

        public abstract void loadMore(String channelId);

        public abstract void loadRelatedVideo(String videoId);

        public abstract void relatedListLoadMore();

        public abstract void bindAdapter(VideoListAdapter adapter);

        /**
         * Exposes the presenter's current item list, typed as BaseData so it can hold more than
         * ListVideo entries.
         */
        public abstract List<BaseData> getDatalist();

        public abstract void updateLike(String videoId, boolean like);

        public abstract void updateFollow(String authorId, boolean follow);

        public abstract void loadAuthorData(String authorId, int num);

        public abstract void updateShare(String videoId);

        public abstract void loadVideoComments(String videoId);

        public abstract void updateCommentNum(String videoId, int commentNum);

        public abstract void videoAddFirst(ListVideo video);

        /**
         * Returns a boolean so callers can tell whether an item with that id was removed.
         */
        public abstract boolean deleteItem(String videoId);

        public abstract String getChannelId();
    }

    interface Model extends BaseModel {

        /**
         * Each model call returns a cold Observable; no request runs until a subscriber attaches.
         */
        Observable<List<ListVideo>> indexVideo(String channel);

        Observable<List<ListVideo>> relatedVideo(String id);

        Observable<List<ListVideo>> authorVideo(String authorId, int num);

        Observable<MatchPostInfoResponse> getVideoComments(String videoId);

    }
}
