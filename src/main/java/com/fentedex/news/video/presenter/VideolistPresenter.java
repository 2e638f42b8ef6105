/*
 * Presenter for a video list screen that keeps one mutable list of BaseData rows, fills it from
 * network results, and tells the bound VideoListAdapter exactly which positions changed. Results
 * arrive either from a Retrofit detail call or from RxJava observables supplied by the contract's
 * model, and each subscription is handed to addDisposable. In the detail flow, loadVideoData puts
 * the video at position 0 and the comment group at position 1, then starts the comment and
 * related-video requests, which write into those rows. Failures while the list is empty switch the
 * view to a full-screen state; once rows exist, they only produce toasts and end the refresh or
 * load-more spinner.
 */
package com.fentedex.news.video.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.video.list.VideoListAdapter;
import com.fentedex.news.video.contract.VideolistContract;
import com.fentedex.news.video.contract.VideolistContract.VideoListView;
import com.fentedex.news.video.data.CommentsGroupData;
import com.fentedex.news.video.ui.NoRecentVideosView;
import com.fentedex.news.video.ui.OopsErrorView;
import com.fentedex.news.vskit.state.NoConnectivityCallback;
import com.fentedex.news.vskit.state.NoDataCallback;
import com.transsnet.news.more.common.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Depends on the inherited model, getView and addDisposable. getView may return null, so every
 * view call is guarded by a null check.
 */
public final class VideolistPresenter extends VideolistContract.Presenter {
    /**
     * 网络请求使用的，请求参数
     */
    private String channelId;
    /**
     * 推荐视频列表数据
     */
    private final List<BaseData> dataList = new ArrayList<>();
    /**
     * 相关视频列表
     */
    private final List<BaseData> relatedDataList = new ArrayList<>();

    /**
     * 评论列表数据
     */
    private CommentsGroupData commentsData = new CommentsGroupData();

    /**
     * Set through bindAdapter or setAdapter and may be null. Every notify call is skipped when no
     * adapter is bound, so data loaded before binding only shows after a full rebind.
     */
    private VideoListAdapter adapter;

    /**
     * True until the first refresh that returns a non-empty list. That first fill does not call
     * refreshComplete, so no refresh-result feedback is given for the initial load.
     */
    private boolean isFirst = true;

    /**
     * Holds the in-flight video detail request so a later loadVideoData can cancel it before
     * starting another.
     */
    private Call<BaseResponse<ListVideo>> mVideoDetailPending;

    /**
     * Fetches one video by id and rebuilds the list as [video, commentsData]. On success it chains
     * into loadVideoComments and loadRelatedVideo, and any other outcome ends in an error or
     * empty-state screen.
     */
    private void loadVideoData(String videoId)  {
        if (mVideoDetailPending != null) {
            // Cancelling the older call keeps a slow earlier response from replacing the list
            // after a newer request has started.
            mVideoDetailPending.cancel();
        }
        mVideoDetailPending = ApiFactory.createService(ApiService.class).getVideoDetail(videoId);
        // The service call result is null-checked, so a null Call simply issues no request.
        if (mVideoDetailPending != null) {
            mVideoDetailPending.enqueue(new Callback<BaseResponse<ListVideo>>() {
                @Override
                public void onResponse(Call<BaseResponse<ListVideo>> call, Response<BaseResponse<ListVideo>> response) {
                    // When a response arrives for a call that was already cancelled, the error
                    // screen is shown and the list is left untouched.
                    if (call.isCanceled()) {
                        VideoListView videoListView = getView();
                        if (videoListView != null) {
                            videoListView.showCallback(OopsErrorView.class);
                        }
                        return;
                    }
                    // Success needs an HTTP 2xx status, a non-null body and a bizCode of exactly
                    // 10000. Any other combination is passed to onFailure, so both failure paths
                    // share one piece of error display.
                    if (response.isSuccessful() && response.body() != null && response.body().bizCode == 10000) {
                        ListVideo video = response.body().data;
                        // A missing video or one with an empty videoUrl shows the no-recent-videos
                        // screen instead of a row that cannot play.
                        if (video == null || TextUtils.isEmpty(video.videoUrl)) {
                            VideoListView videoListView = getView();
                            if (videoListView != null) {
                                videoListView.showCallback(NoRecentVideosView.class);
                            }
                            return;
                        }
                        // This ordering is relied on elsewhere: loadVideoComments notifies
                        // position 1, and deleteItem refuses to remove position 0.
                        dataList.clear();
                        dataList.add(video);
                        commentsData.setArticleId(video.id);
                        commentsData.setTopicId(video.topicId);
                        commentsData.setCommentNum((int) video.commentNum);
                        // Marks the comment row as loading until loadVideoComments clears the flag
                        // on its success or error path.
                        commentsData.setLoading(true);
                        dataList.add(commentsData);
                        VideoListView videoListView = getView();
                        if (videoListView != null) {
                            videoListView.updateHeader(video);
                            videoListView.showSuccess();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // Both follow-up requests start only after the header and list are shown.
                        // They run independently, and related videos are appended after position
                        // 1.
                        loadVideoComments(video.topicId);
                        loadRelatedVideo(video.id);
                    } else {
                        // The empty-message exception only serves to reach onFailure. Its message
                        // is never shown.
                        RuntimeException runtimeException = new RuntimeException("");
                        onFailure(call, runtimeException);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<ListVideo>> call, Throwable t) {
                    // Cancelled calls end here silently, so cancelling in loadVideoData never
                    // flashes the error screen for the superseded request.
                    if (call.isCanceled()) {
                        return;
                    }
                    VideoListView videoListView = getView();
                    if (videoListView != null) {
                        videoListView.showCallback(OopsErrorView.class);
                    }
                }
            });
        }
    }

    /**
     * Updates every ListVideo whose id equals articleId. likeNum moves by one per call whatever
     * the current like state, so likeNum 5 with isLike true becomes 6 and like becomes "1". The
     * "like" payload lets the adapter rebind only that part of the row.
     */
    @Override
    public void updateLike(String articleId, boolean isLike) {
        int position = 0;
        for (BaseData baseData : dataList) {
            // The position counts every row, including non-video rows such as commentsData, so it
            // matches the adapter position passed to notifyItemChanged.
            int currentPosition = position++;
            if (baseData instanceof ListVideo) {
                ListVideo video = (ListVideo) baseData;
                if (Intrinsics.areEqual(video.id, articleId)) {
                    if (isLike) {
                        video.likeNum += 1;
                    } else {
                        video.likeNum -= 1;
                    }
                    video.like = isLike ? "1" : "0";
                    if (adapter != null) {
                        adapter.notifyItemChanged(currentPosition, "like");
                    }
                }
            }

        }
    }

    /**
     * Removes the first ListVideo with the given id and returns true, or returns false when none
     * matches. For [A, comments, B], deleting B removes position 2 and notifies
     * notifyItemRemoved(2).
     */
    @Override
    public boolean deleteItem(String id) {
        int position = 0;
        Iterator<BaseData> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            BaseData baseData = iterator.next();
            int currentPosition = position++;
            if (baseData instanceof ListVideo) {
                ListVideo video = (ListVideo) baseData;
                // The currentPosition > 0 test means the row at position 0 is never removed, even
                // when its id matches.
                if (Intrinsics.areEqual(video.id, id) && currentPosition > 0) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the loop is still walking the list.
                    iterator.remove();
                    if (adapter != null) {
                        adapter.notifyItemRemoved(currentPosition);
                    }
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Matches on the publisher's authorId, not the video id, so every video by that author is
     * updated. Videos with no publisher are skipped, and TextUtils.equals treats two nulls as
     * equal.
     */
    @Override
    public void updateFollow(String id, boolean isFollow) {
        int position = 0;
            for (BaseData baseData : dataList) {
                int currentPosition = position++;
                if (baseData instanceof ListVideo) {
                    ListVideo video = (ListVideo) baseData;
                    if (video.publisher != null && TextUtils.equals(video.publisher.authorId,id) ){
                        video.publisher.isFollow = isFollow;
                        if (adapter != null) {
                            adapter.notifyItemChanged(currentPosition,"follow");
                        }
                    }
                }

            }

    }

    /**
     * A share is counted once per video. After isShare is set, later calls for the same id change
     * nothing, so shareNum 3 becomes 4 only on the first call.
     */
    @Override
    public void updateShare(String id) {
        int position = 0;
        for (BaseData baseData : dataList) {
            int currentPosition = position++;
            if (baseData instanceof ListVideo) {
                ListVideo video = (ListVideo) baseData;
                if (Intrinsics.areEqual(video.id, id) && !video.isShare) {
                    video.shareNum ++;
                    video.isShare = true;
                    if (adapter != null) {
                        adapter.notifyItemChanged(currentPosition,"share");
                    }
                }
            }

        }
    }

    /**
     * Sets the comment count to the given absolute value rather than adding to it, then rebinds
     * with the "comment" payload.
     */
    @Override
    public void updateCommentNum(String articleId, int commentNum) {
        int position = 0;
        for (BaseData baseData : dataList) {
            int currentPosition = position++;
            if (baseData instanceof ListVideo) {
                ListVideo video = (ListVideo) baseData;
                if (Intrinsics.areEqual(video.id, articleId)) {
                        video.commentNum = commentNum;
                    if (adapter != null) {
                        adapter.notifyItemChanged(currentPosition,"comment");
                    }
                }
            }
        }
    }

    /**
     * Requests the "for_you" index feed, flattens it into single videos, and drops any already in
     * relatedDataList. toList regathers the rest into one list, which is appended to dataList.
     * Videos appended here are not recorded in relatedDataList.
     */
    @SuppressLint("CheckResult")
    @Override
    public void relatedListLoadMore() {
        ((VideolistContract.Model) model).indexVideo("for_you")
                .flatMap(new Function<List<ListVideo>, Observable<ListVideo>>() {
                    @Override
                    public Observable<ListVideo> apply(List<ListVideo> listVideos) throws Exception {
                        return Observable.fromIterable(listVideos);
                    }
                }).filter(new Predicate<ListVideo>() {
            @Override
            public boolean test(ListVideo listVideo) throws Exception {
                // contains depends on ListVideo.equals, so the filter only excludes videos that
                // equals reports as the same.
                return !relatedDataList.contains(listVideo);
            }
        }).toList()
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        addDisposable(disposable);
                    }
                })
                .subscribe(new BiConsumer<List<ListVideo>, Throwable>() {
                    // toList produces a Single, so this callback receives either a list or a
                    // throwable, never both.
                    @Override
                    public void accept(List<ListVideo> listVideos, Throwable throwable) throws Exception {
                        if (throwable != null) {
                            // With nothing on screen, a ConnectException shows the no-connectivity
                            // state and any other error shows the generic error state.
                            if (dataList.isEmpty()) {
                                if (throwable instanceof ConnectException) {
                                    VideoListView videoListView = getView();
                                    if (videoListView != null) {
                                        videoListView.showCallback(NoConnectivityCallback.class);
                                    }
                                } else {
                                    VideoListView videoListView = getView();
                                    if (videoListView != null) {
                                        videoListView.showCallback(OopsErrorView.class);
                                    }
                                }
                            } else {
                                // With rows already shown, only connection and timeout errors
                                // produce a toast, and other errors are silent. The load-more
                                // spinner is finished in every case.
                                if (throwable instanceof ConnectException) {
                                    VideoListView view = getView();
                                    if (view != null) {
                                        view.showToast(App.instance.getString(R.string.no_connect));
                                    }
                                } else if (throwable instanceof SocketTimeoutException) {
                                    VideoListView view = getView();
                                    if (view != null) {
                                        view.showToast(App.instance.getString(R.string.time_out));
                                    }
                                }
                                VideoListView view = getView();
                                if(view != null) {
                                    view.finishLoadMore();
                                }
                            }
                        } else {
                            // When both the list and the result are empty, the no-data state is
                            // shown and then the next branch also marks load-more as exhausted.
                            if (dataList.isEmpty() && listVideos.isEmpty()) {
                                VideoListView view = getView();
                                if(view != null) {
                                    view.showCallback(NoDataCallback.class);
                                }
                            }
                            if (listVideos.isEmpty()) {
                                VideoListView view = getView();
                                if(view != null) {
                                    view.finishLoadMoreWithNoMoreDate();
                                }
                            } else {
                                // The old size is the first inserted position. For 4 existing rows
                                // and 6 new videos, the insert covers positions 4 to 9.
                                int lastItem = dataList.size();
                                dataList.addAll(listVideos);
                                if (adapter != null) {
                                    adapter.notifyItemRangeInserted(lastItem, listVideos.size());
                                }
                                VideoListView view = getView();
                                if(view != null) {
                                    view.finishLoadMore();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Loads videos related to videoId and appends at most the first three to both dataList and
     * relatedDataList. An empty result ends the refresh with zero new items, or shows the no-data
     * state when the list is empty.
     */
    @Override
    public void loadRelatedVideo(String videoId) {
        ((VideolistContract.Model) model).relatedVideo(videoId)
                .subscribe(new Observer<List<ListVideo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<ListVideo> listVideos) {
                        if (listVideos.isEmpty()) {
                            if (dataList.isEmpty()) {
                                VideoListView view = getView();
                                if(view != null) {
                                    view.showCallback(NoDataCallback.class);
                                }
                            } else {
                                VideoListView view = getView();
                                if(view != null) {
                                    view.refreshComplete(true, 0);
                                }
                            }
                        } else {
                            List<ListVideo> mList = new ArrayList<>();
                            int startPositionCount = dataList.size();
                            // Caps the appended related videos at three: a result of 5 adds items
                            // 0 to 2, and a result of 2 adds both.
                            if(listVideos.size() >= 3) {
                                mList.addAll(listVideos.subList(0, 3));
                            } else {
                                mList.addAll(listVideos);
                            }
                            dataList.addAll(mList);
                            // Recording the appended videos here lets relatedListLoadMore filter
                            // them out of its "for_you" results.
                            relatedDataList.addAll(mList);
                            VideoListView view = getView();
                            if(view != null) {
                                view.showSuccess();
                            }
                            if (adapter != null) {
                                adapter.notifyItemRangeInserted(startPositionCount, mList.size());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same split as the other loaders: full-screen state when the list is
                        // empty, otherwise end the refresh as failed and toast connection or
                        // timeout errors.
                        if (dataList.isEmpty()) {
                            if (e instanceof ConnectException) {
                                VideoListView view = getView();
                                if(view != null) {
                                    view.showCallback(NoConnectivityCallback.class);
                                }
                            } else {
                                VideoListView view = getView();
                                if(view != null) {
                                    view.showCallback(OopsErrorView.class);
                                }
                            }
                        } else {
                            VideoListView view = getView();
                            if(view != null) {
                                view.refreshComplete(false, 0);
                            }
                            if (e instanceof ConnectException) {
                                view = getView();
                                if(view != null) {
                                    view.showToast(App.instance.getString(R.string.no_connect));
                                }
                            } else if (e instanceof SocketTimeoutException) {
                                view = getView();
                                if(view != null) {
                                    view.showToast(App.instance.getString(R.string.time_out));
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches the comment thread for a topic and stores up to two comments plus the total count in
     * commentsData. It then rebinds position 1, the row where loadVideoData and videoAddFirst
     * place commentsData.
     */
    @Override
    public void loadVideoComments(String mFeedTopicId) {
        ((VideolistContract.Model) model).getVideoComments(mFeedTopicId)
                .subscribe(new Observer<MatchPostInfoResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(MatchPostInfoResponse matchPostInfoResponse) {
                        if (matchPostInfoResponse.isSuccessful()) {
                            if (matchPostInfoResponse.post != null) {
                                List<Comment> commentList = matchPostInfoResponse.post.comments;
                                // Keeps only a two-comment preview. With 5 comments, items 0 and 1
                                // are stored, and subList gives a view backed by the response's
                                // list.
                                if (commentList != null && commentList.size() > 2) {
                                    commentList = commentList.subList(0, 2);
                                }
                                // When the response carries no comment list, null is stored as the
                                // comment list.
                                commentsData.setCommentsList(commentList);
                                // Integer.parseInt throws NumberFormatException when the count is
                                // not a plain integer; such a count is skipped and the old one kept.
                                if (!TextUtils.isEmpty(matchPostInfoResponse.post.commentCount)) {
                                    try {
                                        int number = Integer.parseInt(matchPostInfoResponse.post.commentCount);
                                        commentsData.setCommentNum(number);

                                        // Announces the parsed count and article id through a
                                        // process-local broadcast, so other components listening
                                        // for "action_comment_numbers" can update their own
                                        // counts.
                                        Intent intent = new Intent();
                                        intent.setAction("action_comment_numbers");
                                        intent.putExtra("key_comment_numbers", number);
                                        intent.putExtra("key_article_id", commentsData.getArticleId());
                                        LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);
                                    } catch (NumberFormatException ignored) {
                                    }
                                }
                            }
                        }
                        // The loading flag is cleared even when the response is unsuccessful or
                        // has no post, so the row never stays in its loading state after a
                        // response arrives.
                        commentsData.setLoading(false);
                        if (adapter != null) {
                            adapter.notifyItemChanged(1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the row stops loading and keeps whatever comments and count it
                        // already had.
                        commentsData.setLoading(false);
                        if (adapter != null) {
                            adapter.notifyItemChanged(1);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Appends one page of an author's videos. An empty page marks load-more as exhausted, and the
     * no-data state is shown as well when nothing was loaded before.
     */
    @Override
    public void loadAuthorData(String authorId, int page) {
        ((VideolistContract.Model) model).authorVideo(authorId, page)
                .subscribe(new Observer<List<ListVideo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<ListVideo> listVideos) {
                        if (dataList.isEmpty() && listVideos.isEmpty()) {
                            VideoListView view = getView();
                            if(view != null) {
                                view.showCallback(NoDataCallback.class);
                            }
                        }
                        if (listVideos.isEmpty()) {
                            VideoListView view = getView();
                            if(view != null) {
                                view.finishLoadMoreWithNoMoreDate();
                            }
                        } else {
                            // New rows start at the old size. Unlike loadMore, this path also
                            // calls showSuccess, so the first page replaces any state screen.
                            int lastItem = dataList.size();
                            dataList.addAll(listVideos);
                            VideoListView view = getView();
                            if(view != null) {
                                view.showSuccess();
                            }
                            if (adapter != null) {
                                adapter.notifyItemRangeInserted(lastItem, listVideos.size());
                            }
                            view = getView();
                            if(view != null) {
                                view.finishLoadMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors on an empty list show a full-screen state. Otherwise connection
                        // and timeout errors are toasted and the load-more spinner is finished.
                        if (dataList.isEmpty()) {
                            if (e instanceof ConnectException) {
                                VideoListView view = getView();
                                if(view != null) {
                                    view.showCallback(NoConnectivityCallback.class);
                                }
                            } else {
                                VideoListView view = getView();
                                if(view != null) {
                                    view.showCallback(OopsErrorView.class);
                                }
                            }
                        } else {
                            VideoListView view;
                            if (e instanceof ConnectException) {
                                view = getView();
                                if(view != null) {
                                    view.showToast(App.instance.getString(R.string.no_connect));
                                }
                            } else if (e instanceof SocketTimeoutException) {
                                view = getView();
                                if(view != null) {
                                    view.showToast(App.instance.getString(R.string.time_out));
                                }
                            }
                            view = getView();
                            if(view != null) {
                                view.finishLoadMore();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Does the same as setAdapter. Binding should happen before any load so that row notifications
     * reach the adapter.
     */
    @Override
    public void bindAdapter(VideoListAdapter videoListAdapter) {
        this.adapter = videoListAdapter;
    }

    /**
     * Replaces the whole list with a fresh channel feed when the result is non-empty. An empty
     * result keeps the current rows and reports a completed refresh with zero items.
     */
    @Override
    public void refresh(String channelId) {
        this.channelId = channelId;
        ((VideolistContract.Model) model).indexVideo(channelId)
                .subscribe(new Observer<List<ListVideo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<ListVideo> listVideos) {
                        if (listVideos.isEmpty()) {
                            if (dataList.isEmpty()) {
                                VideoListView view = getView();
                                if(view != null) {
                                    view.showCallback(NoDataCallback.class);
                                }
                            } else {
                                VideoListView view = getView();
                                if(view != null) {
                                    view.refreshComplete(true, 0);
                                }
                            }
                        } else {
                            // Clearing drops every existing row, including any detail header or
                            // comment group. relatedDataList and the commentsData object itself
                            // are left as they were.
                            dataList.clear();
                            dataList.addAll(listVideos);
                            VideoListView view = getView();
                            if(view != null) {
                                view.showSuccess();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // After the first successful fill, a refresh reports its size, so 10
                            // returned videos give refreshComplete(true, 10).
                            if (!isFirst && dataList.size() > 0) {
                                view = getView();
                                if(view != null) {
                                    view.refreshComplete(true, listVideos.size());
                                }
                            }
                            isFirst = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors on an empty list show a full-screen state. Otherwise the refresh
                        // is reported as failed and connection or timeout errors get a toast.
                        if (dataList.isEmpty()) {
                            if (e instanceof ConnectException) {
                                VideoListView view = getView();
                                if(view != null) {
                                    view.showCallback(NoConnectivityCallback.class);
                                }
                            } else {
                                VideoListView view = getView();
                                if(view != null) {
                                    view.showCallback(OopsErrorView.class);
                                }
                            }
                        } else {
                            VideoListView view = getView();
                            if(view != null) {
                                view.refreshComplete(false, 0);
                            }
                            if (e instanceof ConnectException) {
                                view = getView();
                                if(view != null) {
                                    view.showToast(App.instance.getString(R.string.no_connect));
                                }
                            } else if (e instanceof SocketTimeoutException) {
                                view = getView();
                                if(view != null) {
                                    view.showToast(App.instance.getString(R.string.time_out));
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Issues the same indexVideo request as refresh but appends the result instead of replacing
     * the list. No duplicate filtering is done here, unlike relatedListLoadMore.
     */
    @Override
    public void loadMore(String channelId) {
        this.channelId = channelId;
        ((VideolistContract.Model) model).indexVideo(channelId)
                .subscribe(new Observer<List<ListVideo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<ListVideo> listVideos) {
                        // Both empty shows the no-data state, and the next branch then also marks
                        // load-more as exhausted.
                        if (dataList.isEmpty() && listVideos.isEmpty()) {
                            VideoListView view = getView();
                            if(view != null) {
                                view.showCallback(NoDataCallback.class);
                            }
                        }
                        if (listVideos.isEmpty()) {
                            VideoListView view = getView();
                            if(view != null) {
                                view.finishLoadMoreWithNoMoreDate();
                            }
                        } else {
                            // Records the first inserted index before appending, so
                            // notifyItemRangeInserted gets the correct start.
                            int lastItem = dataList.size();
                            dataList.addAll(listVideos);
                            if (adapter != null) {
                                adapter.notifyItemRangeInserted(lastItem, listVideos.size());
                            }
                            VideoListView view = getView();
                            if(view != null) {
                                view.finishLoadMore();
                            }
                        }
                    }

                    // Errors on an empty list replace the screen. With rows present they only
                    // toast connection or timeout errors and finish the spinner.
                    @Override
                    public void onError(Throwable e) {
                        if (dataList.isEmpty()) {
                            if (e instanceof ConnectException) {
                                VideoListView view = getView();
                                if(view != null) {
                                    view.showCallback(NoConnectivityCallback.class);
                                }
                            } else {
                                VideoListView view = getView();
                                if(view != null) {
                                    view.showCallback(OopsErrorView.class);
                                }
                            }
                        } else {
                            VideoListView view;
                            if (e instanceof ConnectException) {
                                view = getView();
                                if(view != null) {
                                    view.showToast(App.instance.getString(R.string.no_connect));
                                }
                            } else if (e instanceof SocketTimeoutException) {
                                view = getView();
                                if(view != null) {
                                    view.showToast(App.instance.getString(R.string.time_out));
                                }
                            }
                            view = getView();
                            if(view != null) {
                                view.finishLoadMore();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Uses only the id of the given video and reloads the full detail through loadVideoData, so
     * any other fields of it are ignored.
     */
    public void openFromPush(ListVideo it) {
        String videoId = it.id;
        loadVideoData(videoId);
    }

    /**
     * Builds the same [video, commentsData] layout as loadVideoData from a video already in hand.
     * It starts neither the comment nor the related-video request, so the comment row stays
     * loading until loadVideoComments runs.
     */
    @Override
    public void videoAddFirst(ListVideo it) {

        dataList.clear();
        dataList.add(it);
        commentsData.setArticleId(it.id);
        commentsData.setTopicId(it.topicId);
        commentsData.setCommentNum((int) it.commentNum);
        commentsData.setLoading(true);
        dataList.add(commentsData);
        VideoListView view = getView();
        if(view != null) {
            view.showSuccess();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Returns the live list, not a copy, so any caller that changes it must notify the adapter
     * itself.
     */
    public final List<BaseData> getDataList() {
        return dataList;
    }

    /**
     * Returns the live list that relatedListLoadMore filters against.
     */
    public final List<BaseData> getRelatedDataList() {
        return relatedDataList;
    }

    public final CommentsGroupData getCommentsData() {
        return commentsData;
    }

    /**
     * Replaces the held object, but a row already in dataList keeps pointing to the previous
     * instance until loadVideoData or videoAddFirst adds the new one.
     */
    public final void setCommentsData(CommentsGroupData commentsData) {
        this.commentsData = commentsData;
    }

    /**
     * Contract accessor that returns the same live list as getDataList.
     */
    @Override
    public List<BaseData> getDatalist() {
        return getDataList();
    }

    /**
     * Returns the channel last passed to refresh or loadMore, or null before either has run.
     */
    @Override
    public String getChannelId() {
        return channelId;
    }

    /**
     * May return null when no adapter has been bound.
     */
    public final VideoListAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Does the same as bindAdapter.
     */
    public final void setAdapter(VideoListAdapter videoListAdapter) {
        this.adapter = videoListAdapter;
    }

}
