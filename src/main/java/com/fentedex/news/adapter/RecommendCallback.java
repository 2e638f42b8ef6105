/*
 * Handles the recommended-articles response for ArticleRepository. A successful response with
 * bizCode 10000 and null data yields an empty list. Non-null data is reduced to items with at
 * least one image URL and handed, as one list, to a FeedListConsumer built on the callback.
 * Transport failures go to onFailure; other HTTP results or codes notify nothing.
 */
package com.fentedex.news.adapter;

import android.annotation.SuppressLint;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.util2.RxTransformers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class RecommendCallback implements Callback<BaseResponse<List<ListArticle>>> {
    RecommendCallback(ArticleRepository repository, FollowListContract.DataCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    @SuppressLint({"CheckResult"})
    public final void onResponse(Call<BaseResponse<List<ListArticle>>> call, Response<BaseResponse<List<ListArticle>>> response) {
        if (response.isSuccessful() && response.body() != null) {
            BaseResponse baseResponse = (BaseResponse)response.body();
            if (baseResponse.bizCode == 10000) {
                List<ListArticle> recommendArticles = (List)baseResponse.data;
                if (recommendArticles == null) {
                    this.callback.onGetData(new ArrayList());
                    return;
                }

                // Filtering goes through the io-to-main transformer and toList, so the consumer
                // receives one list after every item is checked; input with no images gives an
                // empty list.
                io.reactivex.Observable.fromIterable(recommendArticles).compose(RxTransformers.ioToMainTransformer()).filter((item) -> {
                    return item.imgUrls != null && item.imgUrls.size() > 0;
                }).toList().subscribe(new FeedListConsumer(this.callback));
            }

        }
    }

    /**
     * Forwards a list to onGetData; it is static and uses no instance state.
     */
    static final void dispatchData(FollowListContract.DataCallback callback, List list) throws Exception {
        callback.onGetData(list);
    }

    @Override
    public final void onFailure(Call<BaseResponse<List<ListArticle>>> call, Throwable t) {
        this.callback.onFailure(t);
    }

    final ArticleRepository repository;
    final FollowListContract.DataCallback callback;
}
