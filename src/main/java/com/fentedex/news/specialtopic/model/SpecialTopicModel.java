package com.fentedex.news.specialtopic.model;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.specialtopic.data.SpecialTopicGroupData;
import com.fentedex.news.util2.IoMainTransformer;

import io.reactivex.Observable;

/**
 * Data source of a special coverage feed: the related article, the coverage's groups and the
 * comments of its topic, each delivered on the main thread.
 */
public class SpecialTopicModel {

    /**
     * All three requests go through getApiServiceWithNewsUser and IoMainTransformer, so
     * subscribers are called on the main thread.
     */
    public static Observable<BaseResponse<ListArticle>> getArticle(String articleId) {
        return ApiFactory.getApiServiceWithNewsUser(ApiService.class).getListArticle(articleId)
                .compose(IoMainTransformer.INSTANCE);
    }

    public static Observable<BaseResponse<SpecialTopicGroupData>> getTopicGroups(String specialTopicId) {
        return ApiFactory.getApiServiceWithNewsUser(ApiService.class).getSpecialTopicGroupData(specialTopicId)
                .compose(IoMainTransformer.INSTANCE);
    }

    /**
     * One page of the topic's comments after the comment lastId (null for the first page).
     */
    public static Observable<MatchPostInfoResponse> getComments(String topicId, String lastId) {
        // The second argument is always null and the last always "3"; lastId pages forward from
        // the previous page's last comment.
        return ApiFactory.getApiServiceWithNewsUser(ApiService.class).postInfo(topicId, null, lastId, "3")
                .compose(IoMainTransformer.INSTANCE);
    }
}
