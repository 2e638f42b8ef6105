/*
 * Builds the two requests of the listening detail screen: recommended podcasts for a resource id,
 * and the audio detail for an id. Each method creates an ApiService from ApiFactory, starts one
 * call and composes it with IoMainTransformer.INSTANCE. Presenters then only subscribe and check
 * bizCode themselves.
 */
package com.fentedex.news.listening.model;

import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.PodcastData;
import com.fentedex.news.listening.contract.ListenDetailContract;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoMainTransformer;

import io.reactivex.Observable;

import java.util.List;

public class ListenDetailModel implements ListenDetailContract.Model {

    @Override
    public Observable<BaseResponse<List<PodcastData>>> recommendPodcasts(String resourceId) {
        return ApiFactory.createService(ApiService.class)
                .recommendPodcasts(resourceId)
                .compose(IoMainTransformer.INSTANCE);
    }

    @Override
    public Observable<BaseResponse<AudioVO>> getAudioDetail(String id) {
        return ApiFactory.createService(ApiService.class)
                .audioDetail(id)
                .compose(IoMainTransformer.INSTANCE);
    }
}
