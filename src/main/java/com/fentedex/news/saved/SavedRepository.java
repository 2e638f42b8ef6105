/*
 * Fetches the user's saved content from the server and turns it into the typed rows the saved list
 * shows, and sends deletions of saved entries. getSavedData parses the body into a row list framed
 * by a header of view type 3 and a footer of view type 4, with each entry's view type taken from
 * its contentType and showStyle. It returns that list through onData or signals onError.
 * deleteContentList posts a JSON string of entries and reports only onSuccess or onError. One
 * shared instance reuses a single items list across fetches.
 */
package com.fentedex.news.saved;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SavedRepository {
    private static SavedRepository instance;

    /**
     * This list is reused for every fetch: it is cleared and refilled on each parsed response, and
     * the same object is handed to onData.
     */
    List<SavedItem> items = new ArrayList<>();
    ApiService apiService = ApiFactory.createService(ApiService.class);
    /**
     * Holds the most recent list request, which onResponse checks for cancellation.
     */
    Call<BaseResponse> call;

    private SavedRepository() {
    }

    public static SavedRepository getInstance() {
        // The instance is created on the first call and shared after that.
        if (instance == null) {
            instance = new SavedRepository();
        }
        return instance;
    }

    public void getSavedData(final ResultCallback callback) {
        call = apiService.getFavoriteContents();
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // A cancelled request returns without any callback, so the caller's loading view
                // is left as it was.
                if (call.isCanceled()) {
                    return;
                }
                if (response.isSuccessful()) {
                    BaseResponse body = response.body();
                    // Only a successful HTTP response with bizCode 10000 and non-null data is
                    // parsed. Every other outcome falls through to onFailure and reaches onError.
                    if (body != null && body.bizCode == 10000 && body.data != null) {
                        Gson gson = new Gson();
                        // body.data is serialized back to JSON and reparsed, so its entries can be
                        // walked as a JsonArray.
                        JsonArray jsonArray = new JsonParser().parse(gson.toJson(body.data)).getAsJsonArray();
                        items.clear();
                        // the list starts with an item of view type 3 and ends with one of view type 4
                        SavedItem firstItem = new SavedItem<>();
                        firstItem.viewType = 3;
                        items.add(firstItem);
                        for (JsonElement element : jsonArray) {
                            JsonObject jsonObject = element.getAsJsonObject();
                            // Any contentType other than 0 or 2 is read as a video, and a video
                            // without a videoUrl is dropped rather than shown.
                            if (jsonObject.get("contentType").getAsInt() != 0
                                    && jsonObject.get("contentType").getAsInt() != 2) {
                                ListVideo video = gson.fromJson(element, ListVideo.class);
                                if (video.videoUrl != null) {
                                    SavedItem videoItem = new SavedItem<>();
                                    videoItem.viewType = 0;
                                    videoItem.data = video;
                                    items.add(videoItem);
                                }
                                continue;
                            }
                            ListArticle article = gson.fromJson(element, ListArticle.class);
                            SavedItem articleItem = new SavedItem<>();
                            // showStyle 0 and 1 map to view type 1, and 2, 3, 5 and 6 map to 2, 5,
                            // 7 and 8. Any other style leaves the view type unset here.
                            if (article.showStyle != 0 && article.showStyle != 1) {
                                if (article.showStyle == 2) {
                                    articleItem.viewType = 2;
                                } else if (article.showStyle == 3) {
                                    articleItem.viewType = 5;
                                } else if (article.showStyle == 5) {
                                    articleItem.viewType = 7;
                                } else if (article.showStyle == 6) {
                                    articleItem.viewType = 8;
                                }
                            } else {
                                articleItem.viewType = 1;
                            }
                            articleItem.data = article;
                            items.add(articleItem);
                        }
                        SavedItem lastItem = new SavedItem<>();
                        lastItem.viewType = 4;
                        items.add(lastItem);
                        callback.onData(items);
                        return;
                    }
                }
                onFailure(call, null);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                callback.onError();
            }
        });
    }

    public void deleteContentList(String contents, final ResultCallback callback) {
        // Success needs a successful response whose bizCode is 10000. Nothing from the body is
        // passed to the caller.
        apiService.cancelAllFavourites(contents).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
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

}
