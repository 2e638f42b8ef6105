/*
 * Loads the data blocks of the football follow page through four loaders, each reporting through a
 * `FollowListContract.DataCallback`. The league list comes from a remote common-config entry whose
 * value is itself a JSON array. Recommended matches are trimmed to at most two. Subscribed matches
 * get a formatted start time each. The user's followed teams are passed through as received.
 * Several failure paths return without calling the callback at all, so callers cannot count on
 * hearing back from every request. `api` comes from `ArticleRepository`.
 */
package com.fentedex.news.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.football.data.Match;
import com.fentedex.news.football.net.FootballApiService;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.RxTransformers;
import com.fentedex.news.util2.TextFormatter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class FootballFollowModelImpl extends ArticleRepository implements FollowListContract.FollowMatchSource {
    FootballFollowModelImpl(String channelId) {
        super(channelId);
    }

    @Override
    public final void loadFollowLabels(FollowListContract.DataCallback<List<FollowLabelData>> callback) {
        // The request body is a one-element JSON array holding the config query: app id,
        // namespace, the current operator id and the config key to read.
        JSONArray jsonArray = new JSONArray();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", "common");
            jsonObject.put("namespace", "application");
            jsonObject.put("operId", CountryManager.getOperatorId());
            jsonObject.put("configKey", "football_league_list_v2");
        } catch (JSONException ignored) {
        }

        jsonArray.put(jsonObject);

        api.getCommonConfig(jsonArray.toString()).enqueue(new Callback<BaseResponse<JsonArray>>() {
            @Override
            public void onResponse(Call<BaseResponse<JsonArray>> call, Response<BaseResponse<JsonArray>> response) {
                // A non-2xx status, a null body, a bizCode other than 10000 or an empty data array
                // all end here with no callback. The caller gets neither data nor a failure.
                if (response.isSuccessful()) {
                    BaseResponse<JsonArray> baseResponse = response.body();
                    if (baseResponse == null || baseResponse.bizCode != 10000 || baseResponse.data == null
                            || baseResponse.data.size() == 0) {
                        return;
                    }
                    List<FollowLabelData> list = new ArrayList<>();
                    JsonArray jsonArray = baseResponse.data;
                    // Only the first config entry is read.
                    JsonElement jsonElement = jsonArray.get(0).getAsJsonObject().get("configValue");
                    if (jsonElement == null) {
                        return;
                    }
                    // The config value is itself a JSON array of league entries
                    String configValue = jsonElement.getAsString();
                    try {
                        JSONArray leaguesArray = new JSONArray(configValue);
                        // Every entry must have string fields `followId`, `competitionLogo` and
                        // `competitionName`. If one entry lacks any of them, `getString` throws
                        // and the whole list is dropped: the stack trace is printed and the
                        // callback is not invoked.
                        for (int i = 0, len = leaguesArray.length(); i < len; i++) {
                            JSONObject object = leaguesArray.getJSONObject(i);
                            String followId = object.getString("followId");
                            String competitionLogo = object.getString("competitionLogo");
                            String competitionName = object.getString("competitionName");
                            FollowLabelData followLabel = new FollowLabelData();
                            followLabel.setLogo(competitionLogo);
                            followLabel.setId(followId);
                            followLabel.setDisplayName(competitionName);
                            list.add(followLabel);
                        }
                        // Delivered only after every entry parsed. A config value of "[]" delivers
                        // an empty list.
                        callback.onGetData(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<JsonArray>> call, @NonNull Throwable t) {
                // Only transport-level failures reach `onFailure`. Bad payloads are handled
                // silently above.
                callback.onFailure(t);
            }
        });
    }

    @Override
    public final void loadFollowMatches(FollowListContract.DataCallback<List<Match>> callback) {
        // The request passes fixed arguments. Whatever comes back is trimmed in `onNext` to at
        // most two matches.
        ApiFactory.createService(FootballApiService.class).matches("Recommend", "first", 0, 2)
                .compose(IoMainTransformer.INSTANCE)
                .subscribe(new Observer<BaseResponse<List<Match>>>() {
                    @Override
                    public void onNext(BaseResponse<List<Match>> response) {
                        // Success needs bizCode 10000 and a non-empty list. Anything else is
                        // reported as a "no data" failure. For example, five matches deliver the
                        // first two, and a single match is delivered as is.
                        if (response.bizCode == 10000 && response.data != null && response.data.size() > 0) {
                            if (response.data.size() > 1) {
                                // `subList` returns a view backed by `response.data`, not a
                                // separate copy.
                                List<Match> list = response.data.subList(0, 2);
                                callback.onGetData(list);
                            } else {
                                callback.onGetData(response.data);
                            }
                        } else {
                            callback.onFailure(new RuntimeException("no data"));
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

    /**
     * The lint suppression covers the subscribe result being discarded. The request cannot be
     * cancelled from here.
     */
    @SuppressLint("CheckResult")
    @Override
    public final void loadSubscribedMatches(FollowListContract.DataCallback<List<Match>> callback) {
        ApiFactory.createService(FootballApiService.class)
                .mainMatches()
                .doOnNext(response -> {
                    // A non-10000 code is turned into an error, so it skips the mapping and
                    // arrives as the `throwable` in the final subscriber, which calls `onFailure`.
                    if (response.bizCode != 10000) {
                        throw new RuntimeException("bizcode err");
                    }
                })
                .compose(RxTransformers.ioToMainTransformer())
                .map(response -> response.data)
                .flatMap(io.reactivex.Observable::fromIterable)
                .map(match -> {
                    // `startTime` must be a decimal long. A non-numeric value throws
                    // NumberFormatException and fails the whole load. A null time just leaves
                    // `startTimestr` unset.
                    String time = match.getStartTime();
                    if (time != null) {
                        long l = Long.parseLong(time);
                        String s = TextFormatter.formatTime(l, true);
                        match.setStartTimestr(s);
                    }
                    return match;
                })
                .toList()
                .subscribe((matchList, throwable) -> {
                    if (throwable != null) {
                        callback.onFailure(throwable);
                    } else {
                        callback.onGetData(matchList);
                    }
                });
    }

    @Override
    public final void loadRecommendLabels(FollowListContract.DataCallback<List<FollowLabelData>> callback) {
        // Same bizCode guard as above: a code other than 10000 becomes an error and reaches
        // `onFailure`.
        ApiFactory.createService(ApiService.class).userFollows(null, "2")
                .doOnNext(response -> {
                    if (response.bizCode != 10000) {
                        throw new RuntimeException("bizcode err");
                    }
                })
                .compose(IoMainTransformer.INSTANCE)
                .subscribe(new Observer<BaseResponse<List<FollowLabelData>>>() {
                    @Override
                    public void onNext(BaseResponse<List<FollowLabelData>> response) {
                        // `data` is passed on unchecked and may be null.
                        // `FootballFollowPresenter.loadMyTeams` ignores a null list.
                        callback.onGetData(response.data);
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

}
