/*
 * Fetches one micro-blog article by id from the API service and applies IoMainTransformer to the
 * request. The returned Observable is subscribed to by a caller such as MicroBlogDetailPresenter.
 */
package com.fentedex.news.microblog.model;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.microblog.contract.MicroBlogDetailContract;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoMainTransformer;

import io.reactivex.Observable;

public class MicroBlogDetailModel implements MicroBlogDetailContract.Model {

    @Override
    public final Observable<BaseResponse<ListArticle>> getMicroBlogDetail2(String id) {
        return ApiFactory.createService(ApiService.class).
                getMicroBlogDetail(id).compose(IoMainTransformer.INSTANCE);
    }
}
