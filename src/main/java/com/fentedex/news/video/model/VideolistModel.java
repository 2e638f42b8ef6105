/*
 * Implements the video-list model over services from ApiFactory, each chain composed with
 * RxTransformers.ioToMainTransformer. The three list methods unwrap BaseResponse the same way: a
 * bizCode other than 10000 becomes a RuntimeException "CODE_FAIL" sent through onError, and null
 * data becomes an empty list. Two methods also keep state on the instance: relatedVideo appends
 * every result to relatedVideos, and authorVideo moves the lastId cursor forward. That state is
 * shared by every caller of the same model instance.
 */
package com.fentedex.news.video.model;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.db.entity.CacheVideo;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.RxTransformers;
import com.fentedex.news.video.contract.VideolistContract;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class VideolistModel implements VideolistContract.Model {
	/**
	 * Receives every list emitted by relatedVideo, appended in order; nothing in this class clears
	 * it, so it grows across calls.
	 */
	private List<ListVideo> relatedVideos = new ArrayList<>();
	/**
	 * Paging cursor sent to authorVideos; starts as "first" and is replaced by the id of the last
	 * item of each non-empty author page.
	 */
	private String lastId = "first";

	@Override
	public final Observable<List<ListVideo>> indexVideo(String channelId) {
		// Throws at once if channelId is null, before any request is built.
		Intrinsics.checkParameterIsNotNull(channelId, "channel");
		Observable<List<ListVideo>> map = ApiFactory.createService(ApiService.class)
				.indexVideosChannel(channelId)
				.compose(RxTransformers.ioToMainTransformer())
				.map(new Function<BaseResponse<List<ListVideo>>, List<ListVideo>>() {
					public final List<ListVideo> apply(BaseResponse<List<ListVideo>> it) {
						Intrinsics.checkParameterIsNotNull(it, "it");
						// Inside map, so subscribers get onError carrying "CODE_FAIL" instead of
						// onNext for any bizCode other than 10000.
						if (it.bizCode != 10000) {
							throw new RuntimeException("CODE_FAIL");
						}
						List<ListVideo> data = it.data;
						// Missing data becomes Kotlin's read-only empty list rather than null, so
						// downstream code can iterate without a null check.
						List<ListVideo> emptyList = data == null ? (List) EmptyList.INSTANCE : data;
						return emptyList;
					}
				});
		Intrinsics.checkExpressionValueIsNotNull((Object)map, "RetrofitUtils.create(Api…ideo>()\n                }");
		return map;
	}

	@Override
	public final Observable<List<ListVideo>> relatedVideo(String id) {
		Intrinsics.checkParameterIsNotNull(id, "videoId");
		Observable<List<ListVideo>> doOnNext = ApiFactory.createService(ApiService.class)
				.relatedVideos(id)
				.compose(RxTransformers.ioToMainTransformer())
				.map(new Function<BaseResponse<List<ListVideo>>, List<ListVideo>>() {
					public final List<ListVideo> apply(BaseResponse<List<ListVideo>> it) {
						Intrinsics.checkParameterIsNotNull(it, "it");
						if (it.bizCode != 10000) {
							throw new RuntimeException("CODE_FAIL");
						}
						List<ListVideo> data = it.data;
						List<ListVideo> emptyList = data == null ? (List) EmptyList.INSTANCE : data;
						return emptyList;
					}
				})
				.doOnNext(new Consumer<List<ListVideo>>() {
					public final void accept(List<ListVideo> it) {
						Intrinsics.checkExpressionValueIsNotNull((Object)it, "it");
						VideolistModel.this.relatedVideos.addAll(it);
					}
				});
		Intrinsics.checkExpressionValueIsNotNull((Object)doOnNext, "RetrofitUtils.create(Api…All(it)\n                }");
		return doOnNext;
	}

	@Override
	public final Observable<List<ListVideo>> authorVideo(String id, int num) {
		Intrinsics.checkParameterIsNotNull(id, "id");
		Observable<List<ListVideo>> doOnNext = ApiFactory.createService(ApiService.class)
				.authorVideos(id, lastId, num)
				.compose(RxTransformers.ioToMainTransformer())
				.map(new Function<BaseResponse<List<ListVideo>>, List<ListVideo>>() {
					public final List<ListVideo> apply(BaseResponse<List<ListVideo>> it) {
						Intrinsics.checkParameterIsNotNull(it, "it");
						if (it.bizCode != 10000) {
							throw new RuntimeException("CODE_FAIL");
						}
						List<ListVideo> data = it.data;
						List<ListVideo> emptyList = data == null ? (List) EmptyList.INSTANCE : data;
						return emptyList;
					}
				})
				.doOnNext(new Consumer<List<ListVideo>>() {
					public final void accept(List<ListVideo> it) {
						List<ListVideo> list = it;
						Intrinsics.checkExpressionValueIsNotNull((Object)list, "it");
						// An empty page leaves lastId unchanged, so the next call asks again from
						// the same cursor. Example: a page ending with an item whose id is "a42"
						// sets lastId to "a42", and the next authorVideo call sends "a42".
						if (!list.isEmpty()) {
							VideolistModel videolistModel = VideolistModel.this;
							String lastVideoId = it.get(CollectionsKt.getLastIndex(it)).id;
							Intrinsics.checkExpressionValueIsNotNull((Object)lastVideoId, "it[it.lastIndex].id");
							videolistModel.lastId = lastVideoId;
						}
					}
				});
		Intrinsics.checkExpressionValueIsNotNull((Object)doOnNext, "RetrofitUtils.create(Api…      }\n                }");
		return doOnNext;
	}

	public final Observable<List<CacheVideo>> getCacheVideo(String channelId) {
		Intrinsics.checkParameterIsNotNull(channelId, "channel");
		// Emits no items and completes at once; channelId is checked for null but not otherwise
		// used.
		Observable<List<CacheVideo>> empty = Observable.empty();
		Intrinsics.checkExpressionValueIsNotNull((Object)empty, "Observable.empty()");
		return empty;
	}

	@Override
	public final Observable<MatchPostInfoResponse> getVideoComments(String videoId) {
		Observable<MatchPostInfoResponse> compose = ApiFactory.createService(ApiService.class)
				.postInfo(videoId, null, null,"3")
				.compose(RxTransformers.ioToMainTransformer());
		Intrinsics.checkExpressionValueIsNotNull((Object)compose, "RetrofitUtils.create<Api…Utils.observableToMain())");
		return compose;
	}
}
