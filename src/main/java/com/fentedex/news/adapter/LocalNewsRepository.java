/*
 * Loads the local-news feed in two stages. First, getData asks the server for the device location,
 * stores it as current_location, and resolves a follow id through LocationUtils2, fetching the
 * local config first when no id is available yet. Then loadFollowArticles pages articles for that
 * follow id with a cursor seeded from the cached articles, checks and filters them, and delivers
 * and caches the page on the main thread. A failed location lookup falls back to the stored
 * default location. The listener set by openFeed receives the boolean reported during follow-id
 * resolution.
 */
package com.fentedex.news.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fentedex.news.activity.ResultCallbacks;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.LocationModel;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.LocationUtils2;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.google.gson.Gson;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LocalNewsRepository extends ArticleRepository implements FollowListContract.FeedSource {
    /**
     * The location request in flight. A new getData cancels it, and both callbacks ignore
     * cancelled calls, so only the latest request goes on.
     */
    private Call<BaseResponse<LocationModel>> localInfoCall;
    ResultCallbacks.BooleanCallback stateListener;

    /**
     * Switching to a different follow id first clears the news cache and saves the new id, so
     * articles cached for one follow id never seed the cursor for another.
     */
    @SuppressLint({"CheckResult"})
    final void loadFollowArticles(String followId, final boolean refresh, final FollowListContract.DataCallback<List<ListArticle>> callback) {
        if (!TextUtils.equals(followId, LocationUtils2.getLastFollowId())) {
            LocationUtils2.clearNewsCache();
            LocationUtils2.saveLastFollowId(followId);
        }
        List<ListArticle> cacheArticles = getCachedArticles();
        // The cursor is the id of the last cached article, or "first" when nothing is cached; for
        // example, a cache ending in id "x7" requests the page after "x7".
        String cacheCursor = (cacheArticles == null || cacheArticles.size() <= 0) ? "first" : ((ListArticle) cacheArticles.get(cacheArticles.size() - 1)).id;
        // A refresh always restarts from the first page, whatever the cache holds.
        this.nextCursor = refresh ? "first" : cacheCursor;
        TextUtils.isEmpty(followId);
        // Requests a page of 20. A bizCode other than 10000 throws, and the subscriber receives
        // that as a throwable.
        this.api.getFollowArticle(followId, this.nextCursor, 20).compose(IoMainTransformer.INSTANCE).doOnNext(new Consumer<BaseResponse<List<ListArticle>>>() {
            @Override
            public final void accept(BaseResponse<List<ListArticle>> response) {
                if (response.bizCode != 10000) {
                    throw new RuntimeException("code err");
                }
            }
        }).flatMap(new Function<BaseResponse<List<ListArticle>>, ObservableSource<ListArticle>>() {
            @Override
            public final ObservableSource<ListArticle> apply(BaseResponse<List<ListArticle>> response) {
                return Observable.fromIterable(response.data);
            }
        }).map(new Function<ListArticle, ListArticle>() {
            // Only the update time is stamped here; unlike ArticleTimestamper, no show style is
            // changed.
            @Override
            public final ListArticle apply(ListArticle headline) {
                headline.updateTime = System.currentTimeMillis();
                return headline;
            }
        }).filter(new Predicate<ListArticle>() {
            @Override
            public final boolean test(ListArticle article) {
                // Unlike ArticleValidityFilter, only type -9 skips the title and id check here;
                // type 20 must pass it.
                if (article.getType() == -9) {
                    return true;
                }
                if (TextUtils.isEmpty(article.title) || TextUtils.isEmpty(article.id)) {
                    return false;
                }
                return true;
            }
        }).toList().subscribe(new BiConsumer<List<ListArticle>, Throwable>() {
            @Override
            public final void accept(final List<ListArticle> list, Throwable throwable) {
                if (throwable != null) {
                    AnalyticsReporter.logEvent("news_loaded_failure");
                    callback.onFailure(throwable);
                    return;
                }
                // nextCursor moves to the last article of a non-empty page, while an empty page
                // keeps the cursor that was sent.
                int size = list.size();
                if (size > 0) {
                    LocalNewsRepository.this.nextCursor = ((ListArticle) list.get(size - 1)).id;
                }
                AnalyticsReporter.logEvent("news_loaded_success");
                // The callback receives the list before the page is cached, and both steps run on
                // the main thread.
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public final void run() {
                        callback.onGetData(list);
                        LocalNewsRepository.this.cacheArticles(list);
                    }
                });
            }
        });
    }

    public LocalNewsRepository(String channelId) {
        super(channelId);
    }

    /**
     * Only one listener is held, and a later call replaces the earlier one.
     */
    @Override
    public final void openFeed(ResultCallbacks.BooleanCallback listener) {
        this.stateListener = listener;
    }

    @Override
    public final void getData(final boolean refresh, final FollowListContract.DataCallback<List<ListArticle>> dataCallback) {
        // Each call cancels the previous location request before it starts a new one.
        if (this.localInfoCall != null) {
            this.localInfoCall.cancel();
        }
        this.localInfoCall = ((ApiService) ApiFactory.createService(ApiService.class)).getLocalInfo();
        this.localInfoCall.enqueue(new Callback<BaseResponse<LocationModel>>() {
            @Override
            public final void onResponse(@NonNull Call<BaseResponse<LocationModel>> call, @NonNull Response<BaseResponse<LocationModel>> response) {
                // A cancelled call has been replaced by a newer getData, so its response is
                // dropped.
                if (call.isCanceled()) {
                    return;
                }
                // An HTTP error, a null body or a bizCode other than 10000 take the same fallback
                // path as a network failure, with a null throwable.
                if (!response.isSuccessful() || response.body() == null || ((BaseResponse) response.body()).bizCode != 10000) {
                    onFailure(call, null);
                    return;
                }
                LocationModel data = (LocationModel) ((BaseResponse) response.body()).data;
                if (data != null) {
                    // The server location is stored as Gson JSON under current_location, where
                    // LocalNewsPresenter and LocationAreaDelegate read it.
                    SharedPrefsProvider.getMainPrefs().edit().putString("current_location", new Gson().toJson(data)).apply();
                    // FollowStateForwarder reads stateListener only when it is called, so a
                    // listener set later through openFeed still receives the result.
                    String followId = LocationUtils2.resolveFollowId(new FollowStateForwarder(LocalNewsRepository.this));
                    // With no follow id yet, the local config is fetched and resolution is retried
                    // once; if the id is still empty, the callback fails with "followId is null".
                    if (TextUtils.isEmpty(followId)) {
                        LocationUtils2.fetchLocalConfig(new ResultListener() {
                            @Override
                            public final void onMessage(String result) {
                                String followId = LocationUtils2.resolveFollowId(new ResultCallbacks.BooleanCallback() {
                                    @Override
                                    public final void onResult(boolean result) {
                                        if (LocalNewsRepository.this.stateListener != null) {
                                            LocalNewsRepository.this.stateListener.onResult(result);
                                        }
                                    }
                                });
                                if (!TextUtils.isEmpty(followId)) {
                                    LocalNewsRepository.this.loadFollowArticles(followId, refresh, dataCallback);
                                } else {
                                    dataCallback.onFailure(new Throwable("followId is null"));
                                }
                            }

                            @Override
                            public final void onError(Throwable throwable) {
                                dataCallback.onFailure(throwable);
                            }
                        });
                    } else {
                        LocalNewsRepository.this.loadFollowArticles(followId, refresh, dataCallback);
                    }
                    return;
                }
                // A successful response whose data is null also takes the fallback path.
                onFailure(call, null);
            }

            @Override
            public final void onFailure(Call<BaseResponse<LocationModel>> call, Throwable throwable) {
                if (call.isCanceled()) {
                    return;
                }
                // The fallback copies local_default_location, exactly as stored, into
                // current_location before it resolves the follow id.
                String location = SharedPrefsProvider.getMainPrefs().getString("local_default_location", null);
                SharedPrefsProvider.getMainPrefs().edit().putString("current_location", location).apply();
                // From here on, follow-id resolution matches the success path.
                String followId = LocationUtils2.resolveFollowId(new FollowStateForwarder(LocalNewsRepository.this));
                if (TextUtils.isEmpty(followId)) {
                    LocationUtils2.fetchLocalConfig(new ResultListener() {
                        @Override
                        public final void onMessage(String result) {
                            String followId = LocationUtils2.resolveFollowId(new ResultCallbacks.BooleanCallback() {
                                @Override
                                public final void onResult(boolean result) {
                                    if (LocalNewsRepository.this.stateListener != null) {
                                        LocalNewsRepository.this.stateListener.onResult(result);
                                    }
                                }
                            });
                            if (!TextUtils.isEmpty(followId)) {
                                LocalNewsRepository.this.loadFollowArticles(followId, refresh, dataCallback);
                            } else {
                                dataCallback.onFailure(new Throwable("followId is null"));
                            }
                        }

                        @Override
                        public final void onError(Throwable throwable) {
                            dataCallback.onFailure(throwable);
                        }
                    });
                } else {
                    LocalNewsRepository.this.loadFollowArticles(followId, refresh, dataCallback);
                }
            }
        });
    }
}
