/*
 * Builds the requests of the listening home screen: the author list, and the channel
 * configuration, whose config key depends on the app language. Both methods create an ApiService
 * from ApiFactory and compose the result with IoMainTransformer.INSTANCE.
 */
package com.fentedex.news.listening.model;

import android.text.TextUtils;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.CommonConfigResponse;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.listening.contract.ListenHomeContract;
import com.fentedex.news.listening.data.ListenAuthors;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoMainTransformer;

import io.reactivex.Observable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenHomeModel implements ListenHomeContract.Model {

    @Override
    public Observable<BaseResponse<ListenAuthors>> getListenAuthors() {
        return ApiFactory.createService(ApiService.class)
                .getListenAuthors()
                .compose(IoMainTransformer.INSTANCE);
    }

    @Override
    public Observable<BaseResponse<List<CommonConfigResponse>>> getListenChannelConfig() {
        // The request body is a JSON array holding one object with appId, namespace, the operator
        // id and the config key, and it is sent as a string.
        JSONArray configKeys = new JSONArray();
        JSONObject configKeyBody = new JSONObject();
        try {
            configKeyBody.put("appId", "common");
            configKeyBody.put("namespace", "application");
            configKeyBody.put("operId", CountryManager.getOperatorId());
            String language = CountryManager.getLanguageCode();
            // Arabic, French and Swahili each have their own key. Every other language, including
            // a null code, falls back to English; for example, de gives app_channel_listening_en.
            configKeyBody.put("configKey",
                    "app_channel_listening_" +
                            (TextUtils.equals(language, "ar")
                                    || TextUtils.equals(language, "fr")
                                    || TextUtils.equals(language, "sw")
                                    ? language : "en"));
            configKeys.put(configKeyBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ApiFactory.createService(ApiService.class)
                .getCommonConfigObsevable(configKeys.toString())
                .compose(IoMainTransformer.INSTANCE);
    }
}
