package com.fentedex.news.vskit.net;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListVideo;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The short-video (vskit) endpoints, on the app's API host.
 */
public interface ApiService {

    /**
     * A batch of short videos; each call returns the next batch for this user.
     */
    @GET("contentQuery/vskitVideos")
    Observable<BaseResponse<List<ListVideo>>> vskitVideos();
}
