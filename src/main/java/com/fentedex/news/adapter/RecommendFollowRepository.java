/*
 * Supplies network data to `RecommendFollowPresenter`. `loadLabels` fetches recommended follow
 * labels and passes the list on when bizCode is 10000. `loadPopularLabels` asks for the "ListAd"
 * ad spot and stores its image, link and show flag in `RemoteConfigManager`. That method calls
 * back with null rather than a list, so callers read the stored settings instead of the argument.
 */
package com.fentedex.news.adapter;

import android.text.TextUtils;

import com.fentedex.news.data.AdSpots;
import com.fentedex.news.data.Ads;
import com.fentedex.news.data.AdsData;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.fentedex.news.util2.IoMainTransformer;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RecommendFollowRepository extends ArticleRepository implements FollowListContract.FollowLabelSource {
    public RecommendFollowRepository(String channelId) {
        super(channelId);
    }

    @Override
    public final void loadLabels(FollowListContract.DataCallback<List<FollowLabelData>> callback) {
        // The request uses fixed arguments. A bizCode other than 10000 ends with no callback at
        // all, and `data` may be null when passed on.
        api.recommendFollows("forYou", 10)
                .compose(IoMainTransformer.INSTANCE)
                .subscribe(new Observer<BaseResponse<List<FollowLabelData>>>() {
                    @Override
                    public void onNext(BaseResponse<List<FollowLabelData>> response) {
                        if (response.bizCode == 10000) {
                            callback.onGetData(response.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure(e);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    @Override
    public void loadPopularLabels(FollowListContract.DataCallback callback) {
        // Builds a body asking for the single ad spot with id "ListAd".
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("spotId", "ListAd");
            jsonArray.put(object);
            jsonObject.put("adSpots", jsonArray);
        } catch (JSONException ignored) {
        }

        ApiFactory.createService(ApiService.class).getAdsList(jsonObject.toString()).enqueue(new Callback<BaseResponse<AdsData>>() {
            @Override
            public final void onResponse(Call<BaseResponse<AdsData>> call, Response<BaseResponse<AdsData>> response) {
                // A failed status or an empty body returns without calling back and without
                // touching the stored settings, so the previous ad setup stays in effect.
                if (!response.isSuccessful()) {
                    return;
                }

                BaseResponse<AdsData> bean = response.body();
                if (bean == null || bean.data == null || bean.data.adSpots == null || bean.data.adSpots.isEmpty()) {
                    return;
                }

                // Only the first spot, and that spot's first ad, are used.
                AdSpots adSpots = bean.data.adSpots.get(0);

                if (adSpots == null) {
                    return;
                }

                Ads adsBean = adSpots.getFirstAd();
                if (adsBean != null) {
                    // Only store and notify when a new ad image arrives
                    if (!TextUtils.isEmpty(adsBean.imgUrl) && !adsBean.imgUrl.equals(RemoteConfigManager.getListAdImg())) {
                        RemoteConfigManager.setListAdImg(adsBean.imgUrl);
                        RemoteConfigManager.setListAdShow(true);
                        RemoteConfigManager.setListAdLink(adsBean.linkUrl);
                        callback.onGetData(null);
                    }
                } else {
                    // When the spot has no ad, the stored image, link and show flag are all
                    // cleared, which turns the list ad off on the next rebuild. The callback is
                    // then notified.
                    RemoteConfigManager.setListAdImg(null);
                    RemoteConfigManager.setListAdShow(false);
                    RemoteConfigManager.setListAdLink(null);
                    callback.onGetData(null);
                }
            }

            @Override
            public final void onFailure(Call<BaseResponse<AdsData>> call, Throwable t) {
                // Transport failures go to `onFailure`. Every other non-success path above stays
                // silent.
                callback.onFailure(t);
            }
        });
    }
}
