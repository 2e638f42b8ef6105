/*
 * Supplies the follow-detail and author-detail requests for LeagueContract.Model. Each request is
 * built on a new ApiService and passed through IoMainTransformer before it is returned for the
 * caller to subscribe.
 */
package com.fentedex.news.football.model;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.football.contract.LeagueContract;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoMainTransformer;

import io.reactivex.Observable;

public class LeagueModel implements LeagueContract.Model {
    @Override
    public Observable<BaseResponse<FollowLabelData>> getFollowDetail(String followId, String followType) {
        // equals is called on the literal, so a null followType goes to the general request and
        // does not throw; only "SpCoverage" uses the special-topic request with the id alone.
        if ("SpCoverage".equals(followType)) {
            return ApiFactory.createService(ApiService.class)
                    .getSpecialTopicFollowDetails(followId)
                    .compose(IoMainTransformer.INSTANCE);
        }
        return ApiFactory.createService(ApiService.class)
                .getFollowDetails(followId, followType)
                .compose(IoMainTransformer.INSTANCE);
    }

    @Override
    public Observable<BaseResponse<FollowLabelData>> getAuthorDetail(String authorId) {
        return ApiFactory.createService(ApiService.class)
                .getAuthorDetails(authorId)
                .compose(IoMainTransformer.INSTANCE);
    }

}
