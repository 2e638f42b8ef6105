/*
 * Adapts the Retrofit response for the feed audio list to a DataCallback, passing the article list
 * on success and the throwable on transport failure.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.adapter.FollowListContract.DataCallback;
import android.support.annotation.Nullable;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class FeedAudioCallback implements Callback<BaseResponse<List<ListArticle>>> {

    final RelatedNewsAdapter.RelatedNewsViewHolder viewHolder;
    final DataCallback callback;

    FeedAudioCallback(RelatedNewsAdapter.RelatedNewsViewHolder viewHolder, DataCallback callback) {
        this.viewHolder = viewHolder;
        this.callback = callback;
    }

    @Override
    public void onResponse(@Nullable Call<BaseResponse<List<ListArticle>>> call,
                           @Nullable Response<BaseResponse<List<ListArticle>>> response) {

        // A cancelled call is ignored without telling the callback.
        if (call != null && call.isCanceled()) {
            return;
        }

        // An HTTP error, an empty body or any bizCode other than 10000 also ends here, so the
        // callback receives neither onGetData nor onFailure.
        if (response == null || !response.isSuccessful() || response.body() == null || response.body().bizCode != 10000) {
            return;
        }

        // The data list is passed on unchecked, even when it is null.
        List<ListArticle> data = response.body().data;
        callback.onGetData(data);
    }

    @Override
    public void onFailure(@Nullable Call<BaseResponse<List<ListArticle>>> call, @Nullable Throwable t) {
        callback.onFailure(t);
    }
}
