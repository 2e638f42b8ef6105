/*
 * Fetches one page of an author's audio list. The author id, the lastId cursor, the page index and
 * the page size go unchanged into the authorAudios call, and its Observable is composed with
 * IoMainTransformer.INSTANCE for the caller to subscribe to.
 */
package com.fentedex.news.listening.model;

import com.fentedex.news.data.AuthorAudio;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.listening.contract.PodcastAuthorContract;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoMainTransformer;

import io.reactivex.Observable;

public class PodcastAuthorModel implements PodcastAuthorContract.Model {

    @Override
    public Observable<BaseResponse<AuthorAudio>> getPodcastAudioList(String id, String lastId, int pageIndex, int pageSize) {
        return ApiFactory.createService(ApiService.class)
                .authorAudios(id, lastId, pageIndex, pageSize)
                .compose(IoMainTransformer.INSTANCE);
    }
}
