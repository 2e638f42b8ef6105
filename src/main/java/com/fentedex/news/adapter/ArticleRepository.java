/*
 * Loads article lists for one channel from the remote API, filters and stamps them, and hands them
 * to a FollowListContract callback. The last non-empty list that getData delivers is kept in
 * memory and also written as JSON to the channel cache preferences. getCachedArticles reads those
 * preferences back when memory is empty. getData also keeps a first-load flag per channel, shared
 * by all instances, and a stored load_status. When the first for_you load ever fails, it falls
 * back to remotely configured preloaded news. Recommendations are handled by RecommendCallback,
 * and HeadlineRepository reuses api, channel, nextCursor and cacheArticles for cursor paging.
 */
package com.fentedex.news.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.viewholder.ArticleMapper;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.HeadlineBean;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.interest.InterestPrefs;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.fentedex.news.util2.Base64Encoder;
import com.fentedex.news.util2.RxTransformers;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleRepository implements FollowListContract.ArticleDataSource {

    /**
     * Null until cacheArticles or getCachedArticles fills it; once set, getCachedArticles no
     * longer reads preferences.
     */
    @Nullable
    private List<ListArticle> cachedArticles;
    protected String channel;
    /**
     * Created once per instance and used by getData and the subclass; the recommend and
     * headline-list calls create their own service on each call.
     */
    protected ApiService api = ApiFactory.createService(ApiService.class);
    /**
     * Neither read nor written in this class; HeadlineRepository keeps its paging cursor here.
     */
    protected String nextCursor;

    public ArticleRepository(String channel) {
        this.channel = channel;
    }

    /**
     * Static, so every instance shares it: true until the first getData for for_you in this
     * process finishes, whether it succeeds or fails, so only that request carries refresh type
     * "1".
     */
    private static boolean forYouPending = true;

    /**
     * Same rule as forYouPending, for the entertainment channel.
     */
    private static boolean entertainmentPending = true;

    /**
     * Null or empty lists return early, so a load with nothing in it never wipes an earlier cache.
     */
    protected final void cacheArticles(List<ListArticle> articles) {
        if (articles == null || articles.isEmpty()) {
            return;
        }

        // Memory holds the caller's list itself and changes at once, while the preference write
        // runs later on a daemon thread, so this instance sees the new list before it is
        // persisted.
        this.cachedArticles = articles;
        ThreadUtils.postToDaemon(() -> {
            // The local channel is stored under its own key rather than its channel name;
            // getCachedArticles must build the key the same way.
            String channel_flag = "local".equals(channel) ? "local_news_article_list" : channel;
            String json = new Gson().toJson(articles);
            SharedPrefsProvider.getChannelCachePrefs().edit().putString(channel_flag, json).apply();
        });
    }

    @Override
    public List<ListArticle> getCachedArticles() {
        if (this.cachedArticles != null) {
            return this.cachedArticles;
        }

        // Same key rule as cacheArticles: "local" maps to a separate key, and every other channel
        // uses its own name.
        String channel_flag = "local".equals(channel) ? "local_news_article_list" : channel;
        String json = SharedPrefsProvider.getChannelCachePrefs().getString(channel_flag, "");
        // An absent entry defaults to an empty string, for which Gson returns null; any null
        // result becomes an empty list, which is still kept in memory, so preferences are read at
        // most once per instance.
        List<ListArticle> list = new Gson().fromJson(json, new TypeToken<List<ListArticle>>(){}.getType());
        if (list == null) {
            list = new ArrayList<>();
        }
        this.cachedArticles = list;
        return this.cachedArticles;
    }

    @Override
    public void getRecommendArticleList(String articleId, FollowListContract.DataCallback<List<ListArticle>> callback){
        ApiService apiService = ApiFactory.createService(ApiService.class);
        Call<BaseResponse<List<ListArticle>>> call = apiService.getRecommendArticles(articleId);
        // The response is handled by RecommendCallback, which holds this repository and the
        // caller's callback.
        call.enqueue(new RecommendCallback(this, callback));
    }

    @Override
    public void getHeadlineList(String channel, int limit, String start, FollowListContract.DataCallback<HeadlineBean> callback){
        ApiService apiService = ApiFactory.createService(ApiService.class);
        Call<BaseResponse<HeadlineBean>> call = apiService
                .getHeadlineList(channel, limit, start);
        call.enqueue(new Callback<BaseResponse<HeadlineBean>>() {
            @Override
            public final void onResponse(Call<BaseResponse<HeadlineBean>> call, Response<BaseResponse<HeadlineBean>> response) {
                // Only a successful HTTP response with a body and bizCode 10000 reaches the
                // callback; other results do not call it.
                if(response.isSuccessful() && response.body() != null){
                    BaseResponse baseResponse = response.body();
                    if (baseResponse.bizCode == 10000) {
                        HeadlineBean headlineBean = (HeadlineBean) baseResponse.data;
                        callback.onGetData(headlineBean);
                    }
                }
            }

            @Override
            public final void onFailure(Call<BaseResponse<HeadlineBean>> call, Throwable t) {
            }
        });
    }

    @Override
    public void getData(boolean refresh, FollowListContract.DataCallback<List<ListArticle>> callback) {
        // An empty refresh type is sent, except on the first load of for_you or entertainment in
        // this process, which sends "1".
        String refreshType = "";
        if ("for_you".equals(channel) && forYouPending) {
            refreshType = "1";
        } else if ("entertainment".equals(channel) && entertainmentPending) {
            refreshType = "1";
        }

        // When the interest JSON is empty the parameter is sent as null; otherwise its bytes are
        // passed through Base64Encoder.encode.
        String extraInfoJson = InterestPrefs.buildExtraInfoJson();

        api.getListArticle(channel, null, refreshType, TextUtils.isEmpty(extraInfoJson) ? null : Base64Encoder.encode(extraInfoJson.getBytes()))
                .compose(RxTransformers.ioToMainTransformer())
                .doOnNext(r -> {
                    // Throwing here turns a bizCode other than 10000 into a stream error, so the
                    // subscribe block receives it as e rather than as an empty list.
                    if (r.bizCode != 10000) {
                        throw new RuntimeException("code err");
                    }
                })
                .flatMap(r -> io.reactivex.Observable.fromIterable(r.data))
                .map(listArticle -> {
                    // Each item is stamped with the time it was received, before ArticleMapper
                    // runs.
                    listArticle.updateTime = System.currentTimeMillis();
                    return listArticle;
                })
                .map(new ArticleMapper())
                .filter(item -> {
                    int type = item.getType();

                    // Types 0, 1, 2, 3 and -12 are dropped unless both title and id are non-empty.
                    if (type == 0
                            || type == 1
                            || type == 2
                            || type == 3
                            || type == -12
                            ) {
                        boolean titleIsEmpty = TextUtils.isEmpty(item.title);
                        boolean idIsEmpty = TextUtils.isEmpty(item.id);
                        return !titleIsEmpty && !idIsEmpty;
                    }
                    else if(type == 4) {
                        // Type 4 needs at least three videos and type 8 at least two follows;
                        // every other type passes unfiltered.
                        return item.videos != null && item.videos.size() > 2;
                    } else if(type == 8) {
                        return item.follows != null && item.follows.size() >= 2;
                    }
                    return true;
                })
                .toList()
                .subscribe((list, e) -> {
                    // toList emits one list or one error, so this block runs once per request with
                    // exactly one of list and e non-null.
                    boolean isForYou = "for_you".equals(channel);
                    boolean isEntertainment = "entertainment".equals(channel);

                    // The pending flags are cleared before the error check, so a failed first load
                    // does not resend refresh type "1" on the next request.
                    if(isForYou) {
                        forYouPending = false;
                    } else if (isEntertainment) {
                        entertainmentPending = false;
                    }

                    if (e != null) {

                        AnalyticsReporter.logEvent("news_loaded_failure");

                        if (isForYou) {
                            AnalyticsReporter.logEvent("for_you_loaded", "result", "failure");

                            // load_status -1 means nothing has been recorded yet. Only in that
                            // case does a for_you failure log for_you_empty (when no cached
                            // articles exist), move the status to 0, and try the preloaded news.
                            // The call to getCachedArticles here also fills the memory cache from
                            // preferences.
                            if (App.preferenceStore != null && App.preferenceStore.getInt("load_status", -1) == -1) {
                                if (getCachedArticles().size() == 0) {
                                    AnalyticsReporter.logEvent("for_you_empty", "net", NetworkUtils.getNetworkTypeName());
                                }

                                App.preferenceStore.putInt("load_status", 0);

                                List<ListArticle> pre = RemoteConfigManager.loadPreLoadNews();
                                // When preloaded news exist, they are delivered and cached in
                                // place of the error, and onFailure is skipped.
                                if (pre != null) {
                                    callback.onGetData(pre);
                                    cacheArticles(pre);
                                    return;
                                }
                            }
                        }

                        // Reached for every failure other than that first for_you one, and also
                        // when no preloaded news were returned.
                        callback.onFailure(e);
                    } else {
                        InterestPrefs.setAddExtraInterests(false);

                        int size = list.size();

                        AnalyticsReporter.logEvent("news_loaded_success");

                        if (isForYou && App.preferenceStore != null) {
                            // Trace: the first for_you load fails, so the status goes from -1 to 0
                            // and preloaded news are shown. A later load succeeds: status 0 logs
                            // for_you_recover and then becomes 1. After that, failures see status
                            // 1 and go straight to onFailure.
                            if (App.preferenceStore.getInt("load_status", -1) == 0) {
                                AnalyticsReporter.logEvent("for_you_recover");
                            }

                            App.preferenceStore.putInt("load_status", 1);
                        }

                        // The callback runs first, then the cache; an empty filtered list is
                        // delivered but, by cacheArticles' rule, not cached.
                        callback.onGetData(list);
                        cacheArticles(list);
                    }
                });
    }
}
