/*
 * MVP contract for an audio detail screen, keyed by an audio id. The Presenter's initData and
 * recommendPodcast take that id, and the Model turns the same id into RxJava observables of
 * BaseResponse-wrapped detail or recommended podcasts. The view receives the results and separate
 * loading, hidden-loading and error states.
 */
package com.fentedex.news.listening.contract;

import com.fentedex.common.mvpbase.BaseModel;
import com.fentedex.common.mvpbase.BasePresenter;
import com.fentedex.common.mvpbase.BaseView;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.PodcastData;

import io.reactivex.Observable;

import java.util.List;

public interface ListenDetailContract {

    interface Model extends BaseModel {
        Observable<BaseResponse<AudioVO>> getAudioDetail(String audioId);

        Observable<BaseResponse<List<PodcastData>>> recommendPodcasts(String audioId);
    }

    interface ListenDetailView extends BaseView {

        void showAudioDetail(AudioVO audioVO);

        /**
         * The wildcard type lets a caller pass a list of any PodcastData subtype without copying
         * it into a List<PodcastData>.
         */
        void showRecommendPodcasts(List<? extends PodcastData> podcastList);

        void showLoading();

        void hideLoading();

        void showError();
    }

    abstract class Presenter extends BasePresenter<Model, ListenDetailView> {

        public abstract void initData(String audioId);

        public abstract void recommendPodcast(String audioId);
    }
}
