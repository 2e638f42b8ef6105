/*
 * Loads a video list for a VideoContract view and keeps it in the one list that getVideos returns.
 * loadVideos replaces the list with a fresh page and, when nothing is loaded yet, shows an error
 * or no-data page instead of a toast. loadMoreVideos appends to the list from the same endpoint.
 * Both drop the first item of an odd-sized page. The update methods change counters on the stored
 * video with a matching id, and two of them return its index for the view to redraw.
 */
package com.fentedex.news.vskit.presenter;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.vskit.contract.VideoContract;
import com.fentedex.news.vskit.net.ApiService;
import com.fentedex.news.vskit.state.NoDataCallback;
import com.fentedex.news.vskit.state.VideoErrorCallback;
import com.transsnet.news.more.common.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public final class VideoListPresenter implements VideoContract.Presenter {

    /**
     * Shared with the view through getVideos, so changes here are what the view draws after a
     * notify.
     */
    ArrayList<ListVideo> videos = new ArrayList<>();
    /**
     * Stays true until the first successful load; refreshComplete is reported only on loads after
     * that.
     */
    boolean firstLoad = true;

    final VideoContract.View2 view;

    public VideoListPresenter(VideoContract.View2 view) {
        this.view = view;
    }

    @Override
    public final void loadVideos() {
        // A new service is created on each call.
        ApiService apiService = ApiFactory.createService(ApiService.class);

        apiService.vskitVideos()
                .compose(IoMainTransformer.INSTANCE)
                .subscribe(new Observer<BaseResponse<List<ListVideo>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<List<ListVideo>> response) {
                        // A bizCode other than 10000 is treated as failure: with nothing loaded
                        // the error page is shown, otherwise the old list stays and the refresh
                        // ends as failed with a toast.
                        if (10000 != response.bizCode) {
                            if (videos.isEmpty()) {
                                view.showCallback(VideoErrorCallback.class);
                            } else {
                                view.refreshComplete(false, 0);
                                view.showToast(R.string.network_failed);
                            }
                            return;
                        }

                        // An empty page keeps the old list; the no-data page appears only when
                        // nothing was loaded before.
                        if (response.data.isEmpty()) {
                            if (videos.isEmpty()) {
                                view.showCallback(NoDataCallback.class);
                            } else {
                                view.refreshComplete(true, 0);
                            }
                            return;
                        }

                        // Cleared only after both checks pass, so a failed or empty response never
                        // wipes the current list.
                        videos.clear();

                        // keep an even number of items
                        if (response.data.size() % 2 != 0) {
                            // Drops the first item of an odd-sized page. For example, 7 items
                            // become 6.
                            response.data.remove(0);
                        }

                        videos.addAll(response.data);
                        if (!firstLoad) {
                            if (videos.size() > 0) {
                                // Reports how many items the refresh brought, after the trim; the
                                // first load skips this.
                                view.refreshComplete(true, response.data.size());
                            }
                        }

                        view.showSuccess();

                        view.notifyDataSetChanged();

                        // Set only after a successful non-empty load, so earlier failures still
                        // leave the next success counted as the first.
                        firstLoad = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same choice between error page and toast as a non-10000 bizCode.
                        if (videos.isEmpty()) {
                            view.showCallback(VideoErrorCallback.class);
                        } else {
                            view.refreshComplete(false, 0);
                            view.showToast(R.string.network_failed);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public final void loadMoreVideos() {
        ApiService apiService = ApiFactory.createService(ApiService.class);

        apiService.vskitVideos()
                .compose(IoMainTransformer.INSTANCE)
                .subscribe(new Observer<BaseResponse<List<ListVideo>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<List<ListVideo>> response) {
                        if (10000 != response.bizCode) {
                            view.showToast(R.string.network_failed);
                            view.finishLoad();
                            return;
                        }

                        // An empty page tells the view there is nothing more, and the list is left
                        // unchanged.
                        if (response.data.isEmpty()) {
                            view.loadMoreEmpty();
                            return;
                        }

                        // keep an even number of items
                        if (response.data.size() % 2 != 0) {
                            // Same even-count trim as loadVideos, so each appended page has an
                            // even size.
                            response.data.remove(0);
                        }

                        videos.addAll(response.data);
                        view.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showToast(R.string.network_failed);
                        view.finishLoad();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public final List getVideos() {
        return videos;
    }

    @Override
    public final int updateLikeStatus(String id, boolean like) {
        if (id == null || videos == null || videos.isEmpty()) {
            return -1;
        }

        for (ListVideo video : videos) {
            if (id.equals(video.id)) {
                if (like) {
                    ++video.likeNum;
                } else {
                    --video.likeNum;
                }
                return videos.indexOf(video);
            }
        }

        return -1;
    }

    @Override
    public final void updateCommentNum(String id, long commentNum) {
        if (id == null || videos == null || videos.isEmpty()) {
            return;
        }

        for (ListVideo video : videos) {
            if (id.equals(video.id)) {
                video.commentNum = commentNum;
                return;
            }
        }
    }

    @Override
    public final int updateViewNum(String id) {
        if (id == null || videos == null || videos.isEmpty()) {
            return -1;
        }

        for (ListVideo video : videos) {
            if (id.equals(video.id)) {
                ++video.viewNum;
                video.isPlayed = true;
                return videos.indexOf(video);
            }
        }

        return -1;
    }

    @Override
    public final void updateShareNum(String id) {
        if (id == null || videos == null || videos.isEmpty()) {
            return;
        }

        for (ListVideo video : videos) {
            if (id.equals(video.id)) {
                if (video.isShare) {
                    return;
                }
                ++video.shareNum;
                video.isShare = true;
                return;
            }
        }
    }
}
