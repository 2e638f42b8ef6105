/*
 * Tracks the ids a signed-in user has saved in two in-memory sets: news for content types "0" and
 * "2", and video for any other type. The sets are changed by the local add and remove calls and by
 * syncFavorites, which adds the server's lists, and each change sends the local broadcast
 * "action_favorite_list". setFavorite only sends the add or cancel request and reports through its
 * callback; it leaves the sets alone, so callers pair it with the local methods. Lookups return
 * false while no account is signed in.
 */
package com.fentedex.news.channel;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.saved.ResultCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SavedManager {

    /**
     * Holds ids only, in no order. syncFavorites adds to the set without replacing it, so only
     * clearFavorites empties it in one step.
     */
    private Set<String> newsFavorites = new HashSet<>();
    /**
     * Package-visible, unlike newsFavorites; syncFavorites fills it directly from the type 1
     * response.
     */
    Set<String> videoFavorites = new HashSet<>();
    /**
     * Holds the latest favorite request. A new setFavorite cancels it, and a cancelled request's
     * onResponse returns without calling its callback.
     */
    private Call<BaseResponse> pendingCall;
    private static volatile SavedManager instance;

    private SavedManager() {
    }

    public static SavedManager getInstance() {
        if(instance == null) {
            synchronized(SavedManager.class) {
                if(instance == null)
                    instance = new SavedManager();
            }
        }
        return instance;
    }

    /**
     * Types "0" and "2" are news; every other type, including unknown ones, counts as video. The
     * broadcast is sent even when the id was already present.
     */
    public final void addFavoriteLocal(@NonNull String contentType, @NonNull String contentId) {
        if ("0".equals(contentType) || "2".equals(contentType)) {
            newsFavorites.add(contentId);
            notifyFavoriteListChanged();
        } else {
            videoFavorites.add(contentId);
            notifyFavoriteListChanged();
        }
    }

    /**
     * Returns whether the id was present; the broadcast is sent either way.
     */
    public final boolean removeFavoriteLocal(@NonNull String contentType, @NonNull String contentId) {
        if ("0".equals(contentType) || "2".equals(contentType)) {
            boolean result = newsFavorites.remove(contentId);
            notifyFavoriteListChanged();
            return result;
        } else {
            boolean result = videoFavorites.remove(contentId);
            notifyFavoriteListChanged();
            return result;
        }
    }

    /**
     * Receivers registered for this action get an intent with no extras, so they must read the
     * sets again.
     */
    static void notifyFavoriteListChanged() {
        Intent intent = new Intent();
        intent.setAction("action_favorite_list");
        LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);
    }

    /**
     * A signed-out user always gets false, even if the set still holds ids from an earlier
     * session.
     */
    public final boolean isNewsFavorite(@NonNull String articleId) {
        return AccountHelper.getInstance().getAccount() != null && newsFavorites.contains(articleId);
    }

    public final boolean isVideoFavorite(@NonNull String id) {
        return AccountHelper.getInstance().getAccount() != null && videoFavorites.contains(id);
    }

    /**
     * The JSON body carries contentId and contentType. Success needs an HTTP success and bizCode
     * 10000; any other response, or a transport failure, calls onError, so callback must be
     * non-null. The save event is logged when the request is created, not when it succeeds, and
     * only for adds: type "0" logs the news event and any other type the video event.
     */
    public final void setFavorite(boolean isFavorite, String id, String type, ResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("contentId", id);
            jsonObject.put("contentType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        if (isFavorite) {
            pendingCall = ApiFactory.create(ApiService.class).addFavourite(jsonObject.toString());
            AnalyticsReporter.logEvent("0".equals(type) ? "act_positive_news" : "act_positive_video", "id", "save");
        } else {
            pendingCall = ApiFactory.create(ApiService.class).cancelFavourite(jsonObject.toString());
        }
        pendingCall.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (call.isCanceled()) {
                    return;
                }
                if (response.isSuccessful()) {
                    BaseResponse body = response.body();
                    if (body != null && body.bizCode == 10000) {
                        callback.onSuccess();
                        return;
                    }
                }
                callback.onError();
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                callback.onError();
            }
        });
    }

    public final void clearFavorites() {
        newsFavorites.clear();
        videoFavorites.clear();
        notifyFavoriteListChanged();
    }

    /**
     * Without an account, both sets are cleared. Otherwise the news list (type 0) and the video
     * list (type 1) are requested in parallel, and each reply adds its ids to its set and
     * broadcasts. Failures are ignored, and because ids are added rather than replaced, ids
     * missing from the server lists stay until clearFavorites.
     */
    public final void syncFavorites() {
        if (AccountHelper.getInstance().getAccount() == null) {
            clearFavorites();
            return;
        }
        ApiFactory.create(ApiService.class).getFavoriteList(0).enqueue(new Callback<BaseResponse<List<String>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<String>>> call, Response<BaseResponse<List<String>>> response) {
                if (response.isSuccessful()) {
                    BaseResponse<List<String>> listResponse = response.body();
                    if (listResponse != null && listResponse.data != null) {
                        addFavoriteIds(listResponse.data);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<String>>> call, Throwable t) {
            }
        });
        ApiFactory.create(ApiService.class).getFavoriteList(1).enqueue(new Callback<BaseResponse<List<String>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<String>>> call, Response<BaseResponse<List<String>>> response) {
                if (response.isSuccessful()) {
                    BaseResponse<List<String>> listResponse = response.body();
                    if (listResponse != null && listResponse.data != null) {
                        videoFavorites.addAll(listResponse.data);
                        notifyFavoriteListChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<String>>> call, Throwable t) {
            }
        });
    }

    /**
     * Batch counterpart of addFavoriteLocal for news ids, sending one broadcast for the whole
     * list.
     */
    private void addFavoriteIds(List<String> articleIds) {
        newsFavorites.addAll(articleIds);
        notifyFavoriteListChanged();
    }
}
