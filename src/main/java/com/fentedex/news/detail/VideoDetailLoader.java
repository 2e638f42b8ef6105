/*
 * Process-wide loader that runs two pairs of network requests for a video detail screen and
 * reports each pair once both replies are in. loadVideoDetail and loadRelatedVideos share
 * relatedLatch and report the video, related items and error codes through onLoadedWithErrors.
 * loadHotComments and loadAllComments share hotLatch and report both comment lists through
 * onLoaded, or through onFailure when the second arrival is a network failure. Each latch only
 * counts arrivals and is never awaited, so the matching reset method must run before a pair is
 * started again. Results accumulate in fields that the getters and callers read afterwards.
 */
package com.fentedex.news.detail;

import android.text.TextUtils;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.detail.model.AdapterItem;
import com.fentedex.news.detail.model.CommentModel;
import com.fentedex.news.detail.model.VideoTopicItem;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.remoteconfig.RemoteConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class VideoDetailLoader {

    /**
     * Created on the first getInstance call and never cleared by this class, so every caller
     * shares the same fields.
     */
    private static VideoDetailLoader INSTANCE;

    ListVideo video;
    int commentCount;
    List<AdapterItem> hotComments = new ArrayList<>();
    List<AdapterItem> comments = new ArrayList<>();
    boolean liked;
    int likeCount;
    List<AdapterItem> relatedItems = new ArrayList<>();
    /**
     * Collects -6 when the detail reply is not HTTP-successful and -8 when the related reply is
     * not; cleared only by resetRelated.
     */
    List<Integer> errorCodes = new ArrayList<>();

    private ApiService apiService = ApiFactory.createService(ApiService.class);
    /**
     * Each latch starts at 2, one count per request in its pair; the callback that brings it to 0
     * reports the pair.
     */
    CountDownLatch hotLatch = new CountDownLatch(2);
    CountDownLatch relatedLatch = new CountDownLatch(2);

    private Call<BaseResponse<List<ListVideo>>> relatedCall;
    private Call<BaseResponse<ListVideo>> detailCall;
    private Call<CircleBaseResponse<List<Comment>>> hotCommentsCall;
    private Call<MatchPostInfoResponse> allCommentsCall;


    public static VideoDetailLoader getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new VideoDetailLoader();
        }
        return INSTANCE;
    }

    private VideoDetailLoader() {
    }

    /**
     * A CountDownLatch cannot be refilled, so a fresh one with count 2 replaces the spent one, and
     * the related-pair results are cleared.
     */
    public void resetRelated() {
        relatedLatch = null;
        relatedLatch = new CountDownLatch(2);
        video = null;
        relatedItems.clear();
        errorCodes.clear();
    }

    /**
     * Prepares the comment pair for a new run; liked and likeCount keep their last values.
     */
    public void resetComments() {
        hotLatch = null;
        hotLatch = new CountDownLatch(2);
        hotComments.clear();
        comments.clear();
        commentCount = 0;
    }

    public void loadRelatedVideos(String videoId, final LoadCallback<ListVideo, List<AdapterItem>> callback) {
        relatedCall = apiService.getRelatedVideos(videoId);
        relatedCall.enqueue(new Callback<BaseResponse<List<ListVideo>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<ListVideo>>> call, Response<BaseResponse<List<ListVideo>>> response) {
                // Counting down before the cancel check means a canceled reply still uses up its
                // slot but reports nothing, so if it arrives last the pair is never reported.
                relatedLatch.countDown();
                if (call.isCanceled()) {
                    return;
                }
                if (response != null && response.isSuccessful()) {
                    BaseResponse<List<ListVideo>> baseResponse = response.body();
                    if (baseResponse != null && baseResponse.bizCode == 10000 && baseResponse.data != null) {
                        // Replaces rather than appends, so only the latest successful list is
                        // kept. An HTTP-successful reply with another bizCode keeps the previous
                        // list and adds no error code.
                        relatedItems = generateDataList(baseResponse.data);
                    }
                } else {
                    errorCodes.add(-8);
                }

                // Whichever reply arrives second reports. Example: detail arrives first (2 to 1,
                // silent), then related arrives (1 to 0) and reports with both results.
                if (relatedLatch.getCount() == 0) {
                    callback.onLoadedWithErrors(video, relatedItems, errorCodes);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<ListVideo>>> call, Throwable t) {
                // A network failure adds no error code but still reports the pair if it arrives
                // last.
                relatedLatch.countDown();
                if (relatedLatch.getCount() == 0) {
                    callback.onLoadedWithErrors(video, relatedItems, errorCodes);
                }
            }
        });

    }

    public void loadVideoDetail(String id, final LoadCallback<ListVideo, List<AdapterItem>> callback) {

        detailCall = apiService.getVideoDetail(id);
        detailCall.enqueue(new Callback<BaseResponse<ListVideo>>() {
            @Override
            public void onResponse(Call<BaseResponse<ListVideo>> call, Response<BaseResponse<ListVideo>> response) {
                relatedLatch.countDown();
                if (call.isCanceled()) {
                    return;
                }
                if (response.isSuccessful()) {
                    BaseResponse<ListVideo> baseResponse = response.body();
                    if (baseResponse != null && baseResponse.bizCode == 10000 && baseResponse.data != null) {
                        // video keeps its previous value unless bizCode is 10000 with data;
                        // resetRelated sets it to null.
                        video = baseResponse.data;
                    }
                } else {
                    errorCodes.add(-6);
                }

                if (relatedLatch.getCount() == 0) {
                    callback.onLoadedWithErrors(video, relatedItems, errorCodes);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<ListVideo>> call, Throwable t) {
                relatedLatch.countDown();
                if (relatedLatch.getCount() == 0) {
                    callback.onLoadedWithErrors(video, relatedItems, errorCodes);
                }
            }
        });


    }

    public void loadHotComments(String id, final LoadCallback<List<AdapterItem>, List<AdapterItem>> callback) {
        hotCommentsCall = apiService.getHotComments(id);
        hotCommentsCall.enqueue(new Callback<CircleBaseResponse<List<Comment>>>() {
            @Override
            public void onResponse(Call<CircleBaseResponse<List<Comment>>> call,
                                   Response<CircleBaseResponse<List<Comment>>> response) {
                hotLatch.countDown();

                if (call.isCanceled()) return;

                if (response.isSuccessful()) {
                    CircleBaseResponse<List<Comment>> resp = response.body();
                    if (resp != null && resp.isSuccessful() && resp.data != null) {
                        boolean isFirst = true;
                        // Each hot comment becomes a type 4 row, and only the first one in the
                        // batch is flagged first. Rows are appended, so a reload without
                        // resetComments adds duplicates.
                        for (Comment comment : resp.data) {
                            AdapterItem item = new AdapterItem();
                            CommentModel model = new CommentModel();
                            item.type = 4;
                            item.item = model;
                            model.comment = comment;
                            if (isFirst) {
                                isFirst = false;
                                model.first = true;
                            }
                            hotComments.add(item);
                        }
                    }
                }
                // Reports onLoaded even when this reply was unsuccessful, passing whatever both
                // lists hold.
                if (hotLatch.getCount() == 0) {
                    callback.onLoaded(hotComments, comments);
                }
            }

            @Override
            public void onFailure(Call<CircleBaseResponse<List<Comment>>> call, Throwable t) {
                hotLatch.countDown();

                // onFailure fires only when the failed call is the second arrival. Example: hot
                // comments fail first (2 to 1), all comments then succeed (1 to 0), and onLoaded
                // is reported with an empty hot list.
                if (hotLatch.getCount() == 0) {
                    callback.onFailure();
                }
            }
        });

    }

    public void loadAllComments(String id, final LoadCallback<List<AdapterItem>, List<AdapterItem>> callback) {
        allCommentsCall = apiService.getAllComments(id, null, null, "3");
        allCommentsCall.enqueue(new Callback<MatchPostInfoResponse>() {
            @Override
            public void onResponse(Call<MatchPostInfoResponse> call, Response<MatchPostInfoResponse> response) {
                hotLatch.countDown();
                if (call.isCanceled()) return;

                if (response.isSuccessful()) {
                    MatchPostInfoResponse resp = response.body();
                    if (resp != null && resp.isSuccessful()) {
                        if (resp.post != null) {
                            // An empty count gives 0. A digits-only string beyond int range, such
                            // as "3000000000", still makes parseInt throw.
                            if (TextUtils.isEmpty(resp.post.commentCount)) {
                                commentCount = 0;
                            } else if (TextUtils.isDigitsOnly(resp.post.commentCount)) {
                                // Non-numeric counts keep the previous commentCount instead of throwing.
                                commentCount = Integer.parseInt(resp.post.commentCount);
                            }

                            // liked is true only when like is exactly "1"; null or any other value
                            // gives false.
                            liked = TextUtils.equals("1", resp.post.like);

                            // Empty or non-numeric like counts keep the previous likeCount.
                            if (!TextUtils.isEmpty(resp.post.likeCount) && TextUtils.isDigitsOnly(resp.post.likeCount)) {
                                likeCount = Integer.valueOf(resp.post.likeCount);
                            }

                            if (resp.post.comments != null) {
                                boolean isFirst = true;
                                for (Comment comment : resp.post.comments) {
                                    AdapterItem item = new AdapterItem();
                                    CommentModel model = new CommentModel();
                                    // Regular comments use type 5 and hot comments type 4, with
                                    // the first row of each batch flagged.
                                    item.type = 5;
                                    item.item = model;
                                    model.comment = comment;
                                    if (isFirst) {
                                        isFirst = false;
                                        model.first = true;
                                    }
                                    comments.add(item);
                                }
                            }
                        }
                    }
                }
                if (hotLatch.getCount() == 0) {
                    callback.onLoaded(hotComments, comments);
                }
            }

            @Override
            public void onFailure(Call<MatchPostInfoResponse> call, Throwable t) {
                hotLatch.countDown();

                if (hotLatch.getCount() == 0) {
                    callback.onFailure();
                }
            }
        });
    }


    /**
     * Maps each related video to a type 2 row holding a VideoTopicItem. The item gets only the
     * first cover URL, the publisher name when a publisher exists, and the video's topic id, id,
     * duration and title. An empty input gives an empty list.
     */
    private List<AdapterItem> generateDataList(List<ListVideo> videos) {
        List<AdapterItem> result = new ArrayList<>();
        for (final ListVideo video : videos) {
            AdapterItem adapterItem = new AdapterItem();
            RemoteConfigManager.isFeatureDisabled();
            adapterItem.type = 2;
            VideoTopicItem item = new VideoTopicItem();
            if (video.coverUrls != null && video.coverUrls.size() > 0) {
                item.coverUrl = video.coverUrls.get(0);
            }
            if (video.publisher != null) {
                item.publisherName = video.publisher.name;
            }
            item.topicId = video.topicId;
            item.id = video.id;
            item.duration = video.duration;
            item.title = video.title;

            adapterItem.item = item;
            result.add(adapterItem);
        }
        return result;
    }

    /**
     * These getters return values set by the last loadAllComments reply. commentCount returns to 0
     * on resetComments, and before any reply all three hold 0 or false.
     */
    public int getCommentCount() {
        return commentCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public int getLikeCount() {
        return likeCount;
    }
}
