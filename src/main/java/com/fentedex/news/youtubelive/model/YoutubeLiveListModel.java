/*
 * Fetches a page of a live event's posts and turns the response into a plain list, failing the
 * stream when the server reports failure.
 */
package com.fentedex.news.youtubelive.model;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.youtubelive.contract.YoutubeLiveListContract;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Stateless; each call builds a new request, and nothing is sent until someone subscribes.
 */
public final class YoutubeLiveListModel implements YoutubeLiveListContract.Model {

    /**
     * A page of posts; a bizCode other than 10000 fails the stream, a missing list is empty.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Observable<List<ListArticle>> getLiveList(String liveId, String lastId, int count, int sortType) {
        Observable<BaseResponse<List<ListArticle>>> request = ApiFactory.createService(ApiService.class)
                .getLiveList(liveId, lastId, count, sortType)
                .compose(IoMainTransformer.INSTANCE);
        return request.map(response -> {
            // A non-success code is thrown as an error, so subscribers see it in onError rather
            // than as an empty page.
            if (response.bizCode != 10000) {
                throw new RuntimeException("CODE_FAIL");
            }
            // A null list becomes an empty one, which the presenter reads as the end of the posts.
            return response.data == null ? new ArrayList<>() : response.data;
        });
    }
}
