/*
 * Adapts the API service to the list model contract. It requests recommended posts for a channel,
 * or an author's posts paged by the id of the last post already loaded and a page size.
 * IoMainTransformer is applied to each request before MicroBlogListPresenter subscribes to it.
 */
package com.fentedex.news.microblog.model;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.microblog.contract.MicroBlogListContract;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoMainTransformer;

import io.reactivex.Observable;

import java.util.List;

public class MicroBlogListModel implements MicroBlogListContract.Model {

    /**
     * When called from MicroBlogListPresenter, lastId is null on the first page and is later the
     * id of the last kept post.
     */
    @Override
    public final Observable<BaseResponse<List<ListArticle>>> getAuthorMicroBlogs(String id,
                                                                                 String lastId,
                                                                                 int amount) {
        return ApiFactory.createService(ApiService.class).
                getAuthorMicroBlog(id, lastId, amount).compose(IoMainTransformer.INSTANCE);
    }

    @Override
    public final Observable<BaseResponse<List<ListArticle>>> getRecommendMicroBlogs(String channelId) {
        return ApiFactory.createService(ApiService.class).
                getRecommendMicroBlog(channelId).compose(IoMainTransformer.INSTANCE);
    }
}
