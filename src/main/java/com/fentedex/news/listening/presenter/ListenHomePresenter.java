/*
 * Drives a listening-channel article feed. preLoad shows the articles cached in shared
 * preferences. refresh sends the normal list request and the top (editor picks) request in
 * parallel and uses a two-count latch as a counter, so whichever callback finishes second merges
 * the results in refreshList or reports the error. The merged articles are deduplicated, cached
 * and diffed into the adapter, and the player playlist is replaced. A channel strip loaded from
 * remote config is added as a header row. loadMore appends further pages. The article and row
 * lists inherited from the parent are shared by all of these paths.
 */
package com.fentedex.news.listening.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.adapter.ArticleListPresenter;
import com.fentedex.news.adapter.ArticleRepository;
import com.fentedex.news.adapter.ChannelDiffCallback;
import com.fentedex.news.adapter.FollowListContract;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.listening.ChannelListData;
import com.fentedex.news.listening.ListeningChannel;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.news.util2.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.transsnet.news.more.common.R;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListenHomePresenter extends ArticleListPresenter<FollowListContract.ArticleDataSource> {

    /**
     * Counts the two refresh requests down from 2. It is never awaited; callbacks only read
     * getCount() to tell whether both requests have finished, in either order.
     */
    private CountDownLatch countDownLatch;
    private long startTimeMils = 0;
    /**
     * Failure flags for the latest normal and top requests. onError reads both to choose between a
     * full error and rendering the half that succeeded.
     */
    private boolean isNormalError;
    private boolean isTopError;

    /**
     * Articles returned by the current refresh's normal request. refresh clears it before the
     * requests go out.
     */
    private List<ListArticle> normalArticleList = new ArrayList<>();
    /**
     * Top articles shown by the previous refresh. They are removed from listArticles before new
     * ones are inserted, and load-more pages are deduplicated against them.
     */
    private List<ListArticle> preTopArticleList = new ArrayList<>();
    private List<ListArticle> topArticleList = new ArrayList<>();

    /**
     * Set while a load-more request is in flight so overlapping calls are ignored. It is reset in
     * both the failure path and loadMoreList.
     */
    private boolean isLoading;

    /**
     * Channels parsed from remote config. Once non-empty, it stops further config requests and
     * makes addStableItem prepend a channel header row.
     */
    private List<ListeningChannel> channelList = new ArrayList<>();

    public ListenHomePresenter(FollowListContract.ArticleListView articleListView, String channelId) {
        super(articleListView, new ArticleRepository(channelId), channelId);
    }

    @Override
    public boolean isFeedAudioList() {
        return false;
    }


    @Override
    public void preLoad() {
        // The cache is read on a daemon thread, and the view is only touched back on the main
        // thread.
        isFirst = true;
        ThreadUtils.postToDaemon(() -> {
            List<ListArticle> cachedArticles = getCachedArticles();
            ThreadUtils.postToMain(() -> {
                // With an empty cache the view is left as it is, for example still showing its
                // loading state.
                if(cachedArticles.size() == 0){
                    return;
                }
                view.loadingHide();
                listArticles.clear();
                listArticles.addAll(cachedArticles);
                // oldDatas is emptied so the diff against the rebuilt newDatas inserts every
                // cached row.
                oldDatas.clear();
                newDatas.clear();
                newDatas.addAll(cachedArticles);
                addCommonItem(newDatas);
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ChannelDiffCallback(oldDatas, newDatas));
                diffResult.dispatchUpdatesTo(adapter);
            });
        });
    }

    @Override
    public void refresh() {
        normalArticleList.clear();
        topArticleList.clear();
        // A fresh latch per refresh, so counts from an earlier refresh do not carry over.
        countDownLatch = new CountDownLatch(2);
        startTimeMils = System.currentTimeMillis();
        getListenList(null, new FollowListContract.DataCallback<List<ListArticle>>() {
            @Override
            public void onGetData(List<ListArticle> data) {
                isNormalError = false;
                // The count is checked after the articles are added, so only the second finishing
                // callback calls refreshList. Example: top arrives first (count 1, nothing drawn),
                // then normal arrives (count 0), and both lists are merged.
                countDownLatch.countDown();
                normalArticleList.addAll(data);
                if (countDownLatch.getCount() == 0) {
                    refreshList();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Counting down on failure too keeps the latch able to reach zero, so onError can
                // act once the other request ends.
                countDownLatch.countDown();
                isNormalError = true;
                onError(e);
            }
        });
        getListenTopList(new FollowListContract.DataCallback<List<ListArticle>>() {
            @Override
            public void onGetData(List<ListArticle> data) {
                isTopError = false;
                countDownLatch.countDown();
                topArticleList.addAll(data);
                if (countDownLatch.getCount() == 0) {
                    refreshList();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                countDownLatch.countDown();
                isTopError = true;
                onError(e);
            }
        });

        // The channel config loads alongside the two lists and is not counted by the latch.
        loadListeningChannelConfig();
    }

    /**
     * Does nothing until both requests have ended. Example: normal succeeded and top failed gives
     * isNormalError false and isTopError true, so refreshList renders just the normal articles.
     * Only when both failed does refreshError run.
     */
    private void onError(Throwable e) {
        if (countDownLatch.getCount() == 0) {
            if (isNormalError && isTopError) {
                refreshError(e);
            } else {
                refreshList();

            }

        }
    }

    @Override
    public void loadMore(FollowListContract.LoadListener loadingListener) {
        // An empty list is skipped too, since no refresh or cache has filled the feed yet.
        if (isLoading || listArticles.size() == 0) {
            return;
        }
        isLoading = true;
        loadingListener.onLoadStart();

        getListenList(null, new FollowListContract.DataCallback<List<ListArticle>>() {
            @Override
            public void onGetData(List<ListArticle> data) {
                // The new page is passed to the player playlist with false, whereas refreshList
                // passes true when it replaces the playlist.
                updatePlayerPlayList(data, false);
                loadMoreList(data, loadingListener);
            }

            @Override
            public void onFailure(Throwable e) {
                AnalyticsReporter.logEvent("news_pull_up_failure");
                isLoading = false;
                // A null throwable, as getListenList passes for a bad response, is not a
                // ConnectException, so it leads to the retry state.
                if (e instanceof ConnectException) {
                    ThreadUtils.postToMain(() -> {
                        view.showToast(R.string.no_internet);
                        loadingListener.onLoadEmpty();
                    });
                } else {
                    ThreadUtils.postToMain(loadingListener::onLoadRetry);
                }
            }
        });
    }

    @Override
    public void addStableItem(List<BaseData> baseDatas) {
        // A new ChannelListData wraps the shared channelList and is inserted at index 0, so the
        // strip is the first row.
        if (!channelList.isEmpty()) {
            ChannelListData data = new ChannelListData();
            data.channels = channelList;
            baseDatas.add(0, data);
        }
        super.addStableItem(baseDatas);
        // midRefreshData is removed from newDatas after the parent adds its stable items. newDatas
        // is the list refreshList passes in.
        newDatas.remove(midRefreshData);
    }

    @Override
    public void addCommonItem(List<BaseData> baseDatas) {
        super.addCommonItem(baseDatas);
    }

    @Override
    public String getPlayListName() {
        // Keys the playlist per channel. For example, channel id "12" gives "LISTEN_LIST12".
        return "LISTEN_LIST" + mChannelId;
    }


    private void loadListeningChannelConfig() {
        // Only an empty channelList triggers a request, so a failed or empty config is retried on
        // the next refresh.
        if (!channelList.isEmpty()) {
            return;
        }

        JSONArray jsonList = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", "common");
            jsonObject.put("namespace", "application");
            jsonObject.put("operId", CountryManager.getOperatorId());
            String languageCode = CountryManager.getLanguageCode();
            // Only ar, fr and sw have their own config. Any other code falls back to en, so "de"
            // gives the key "app_channel_listening_en".
            boolean supportedLan = TextUtils.equals(languageCode, "ar")
                    || TextUtils.equals(languageCode, "fr")
                    || TextUtils.equals(languageCode, "sw");
            if (!supportedLan) {
                languageCode = "en";
            }
            String configKey = "app_channel_listening_" + languageCode;
            jsonObject.put("configKey", configKey);
            jsonList.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiFactory.createService(ApiService.class)
                .getCommonConfig(jsonList.toString())
                .enqueue(new Callback<BaseResponse<JsonArray>>() {
                             @Override
                             public void onResponse(@NonNull Call<BaseResponse<JsonArray>> call, @NonNull Response<BaseResponse<JsonArray>> response) {
                                 if (!response.isSuccessful()) {
                                     return;
                                 }
                                 BaseResponse<JsonArray> body = response.body();
                                 // Requires the same 10000 business code the list requests check,
                                 // and at least one config entry. Only the first entry is read.
                                 if (body == null || body.bizCode != 10000 || body.data == null || body.data.size() == 0) {
                                     return;
                                 }
                                 JsonArray data = body.data;
                                 JsonObject asJsonObject = data.get(0).getAsJsonObject();
                                 if (asJsonObject.get("configValue") == null) {
                                     return;
                                 }
                                 String configValue = asJsonObject.get("configValue").getAsString();
                                 try {
                                     // configValue is itself a JSON string holding a "listening"
                                     // array. A JSONException part-way through leaves the channels
                                     // parsed before it in channelList.
                                     JSONObject obj = new JSONObject(configValue);
                                     JSONArray array = obj.getJSONArray("listening");
                                     channelList.clear();
                                     for (int i = 0; i < array.length(); i++) {
                                         ListeningChannel listeningChannel = new ListeningChannel();
                                         JSONObject channel = (JSONObject) array.get(i);
                                         listeningChannel.name = channel.getString("name");
                                         listeningChannel.displayName = channel.getString("displayName");
                                         listeningChannel.iconUrl = channel.getString("iconUrl");

                                         List<String> categories = new ArrayList<>();
                                         // Each channel's categories come from its "category1"
                                         // array, whose elements are cast to String.
                                         JSONArray category1 = channel.getJSONArray("category1");
                                         for (int j = 0; j < category1.length(); j++) {
                                             categories.add((String) category1.get(j));
                                         }
                                         listeningChannel.addCategories(categories);
                                         channelList.add(listeningChannel);
                                         // Posted inside the loop, so the feed is notified and
                                         // scrolled to the top once per parsed channel.
                                         ThreadUtils.postToMain(() -> {
                                             notifyDataChange();
                                             view.scrollToTop();
                                         });
                                     }
                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                 }

                             }

                             // A failed request is ignored; channelList stays empty, and the strip
                             // is simply absent.
                             @Override
                             public void onFailure(@NonNull Call<BaseResponse<JsonArray>> call, @NonNull Throwable t) {
                             }
                         }
                );
    }

    /**
     * only get list
     */
    private void getListenList(String lastId, FollowListContract.DataCallback<List<ListArticle>> onDataChangeListener) {
        // A response counts as success only when it is non-null, HTTP-successful, has a body and
        // has bizCode 10000. A null data field becomes an empty list so callers can addAll it
        // safely.
        ApiFactory
                .createService(ApiService.class)
                .getListenList(mChannelId, lastId)
                .enqueue(new Callback<BaseResponse<List<ListArticle>>>() {
                    @Override
                    public void onResponse(@Nullable Call<BaseResponse<List<ListArticle>>> call, @Nullable Response<BaseResponse<List<ListArticle>>> response) {
                        isNormalError = false;
                        if (response != null
                                && response.isSuccessful()
                                && response.body() != null
                                && response.body().bizCode == 10000) {
                            List<ListArticle> data = response.body().data;
                            if (data == null) {
                                data = new ArrayList<>();
                            }
                            onDataChangeListener.onGetData(data);
                        } else {
                            // Every other response goes through onFailure with a null throwable,
                            // so callers must accept null in their onFailure.
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(@Nullable Call<BaseResponse<List<ListArticle>>> call, @Nullable Throwable t) {
                        // Sets the shared flag before notifying, so onError sees it even when the
                        // caller's callback does not set it.
                        isNormalError = true;
                        onDataChangeListener.onFailure(t);
                    }
                });
    }

    /**
     * Uses the same success rules as getListenList, with no paging id.
     */
    private void getListenTopList(FollowListContract.DataCallback<List<ListArticle>> onDataChangeListener) {
        ApiFactory
                .createService(ApiService.class)
                .getListenTopList(mChannelId)
                .enqueue(new Callback<BaseResponse<List<ListArticle>>>() {
                    @Override
                    public void onResponse(@Nullable Call<BaseResponse<List<ListArticle>>> call, @Nullable Response<BaseResponse<List<ListArticle>>> response) {
                        isTopError = false;
                        if (response != null
                                && response.isSuccessful()
                                && response.body() != null
                                && response.body().bizCode == 10000) {
                            List<ListArticle> data = response.body().data;
                            if (data == null) {
                                data = new ArrayList<>();
                            }
                            // Every top article is flagged as an editor pick before the callback
                            // gets the list.
                            for (ListArticle article : data) {
                                article.isEditorPicks = true;
                            }
                            onDataChangeListener.onGetData(data);
                        } else {
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(@Nullable Call<BaseResponse<List<ListArticle>>> call, @Nullable Throwable t) {
                        isTopError = true;
                        onDataChangeListener.onFailure(t);
                    }
                });
    }

    private void refreshList() {
        // Normal articles that share an id with a top article are dropped. When the new top list
        // is empty, the previous top list is used instead. Example: top [A,B] and normal [B,C,D]
        // leave normal [C,D].
        if (topArticleList.isEmpty()) {
            removeRepeatArticle(preTopArticleList, normalArticleList);
        } else {
            removeRepeatArticle(topArticleList, normalArticleList);
        }

        //remove all from top first
        listArticles.removeAll(preTopArticleList);

        // Only normal articles are written to the cache; top articles are never cached.
        if (!normalArticleList.isEmpty()) {
            List<ListArticle> articleList = new ArrayList<>(normalArticleList);
            dbInsert(articleList);
        }
        // New top articles come first, then normal ones. Their updateTime is stamped with the
        // current time.
        List<ListArticle> addList = new ArrayList<>();
        addList.addAll(topArticleList);
        addList.addAll(normalArticleList);
        updateArticleTime(addList);
        AnalyticsReporter.logEvent("news_loaded_success");
        oldDatas.clear();
        oldDatas.addAll(newDatas);
        newDatas.clear();

        // On a user-triggered refresh that brought something, the old articles are replaced.
        // Otherwise the new ones are prepended to what is already shown.
        if (view.isTriggerRefresh() && !addList.isEmpty()) {
            listArticles.clear();
            view.setTriggerRefresh(false);
        }
        listArticles.addAll(0, addList);
        newDatas.addAll(listArticles);
        addStableItem(newDatas);
        addCommonItem(newDatas);
        // The diff is computed before the loading and refresh views are updated, and dispatched
        // after them.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ChannelDiffCallback(oldDatas, newDatas));
        if (listArticles.size() > 0) {
            view.loadingHide();
        } else {
            view.loadingViewErr(R.string.no_related_try_again);
        }
        // Reports the number of new articles. Example: [A,B] plus [C,D] gives 4.
        int newCount = addList.size();
        view.refreshComplete(true, newCount);
        diffResult.dispatchUpdatesTo(adapter);
        view.scrollToTop();

        // The playlist is rebuilt from the audio articles now in the feed.
        updatePlayerPlayList(getAudioArticleList(), true);

        // The current top list becomes the one the next refresh removes.
        preTopArticleList.clear();
        preTopArticleList.addAll(topArticleList);
    }

    private void loadMoreList(List<ListArticle> list, FollowListContract.LoadListener loadingListener) {
        // Pages that repeat a current top article lose that article, by id.
        removeRepeatArticle(preTopArticleList, list);
        updateArticleTime(list);
        AnalyticsReporter.logEvent("news_pull_up_success");
        isLoading = false;
        // An empty page after more than 10 non-top articles means the end was reached. Example: 15
        // shown with 3 top gives 12 > 10, so "no more info" is shown. Otherwise error code 0 is
        // sent.
        if (list.size() == 0 && (listArticles.size() - preTopArticleList.size()) > 10) {
            ThreadUtils.postToMain(() -> loadingListener.onLoadError(R.string.no_more_info));
            return;
        }
        if (list.size() == 0) {
            ThreadUtils.postToMain(() -> loadingListener.onLoadError(0));
            return;
        }
        ThreadUtils.postToMain(loadingListener::onLoadSuccess);
        oldDatas.clear();
        oldDatas.addAll(newDatas);
        newDatas.clear();
        listArticles.addAll(list);
        // The diff is computed on the calling thread, but adapter updates are posted to the main
        // thread.
        addMoveItem(listArticles);
        newDatas.addAll(listArticles);
        addCommonItem(newDatas);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ChannelDiffCallback(oldDatas, newDatas));
        ThreadUtils.postToMain(() -> diffResult.dispatchUpdatesTo(adapter));
        if (!list.isEmpty()) {
            // dbInsert overwrites the channel's single cache entry, so after a load-more the cache
            // holds only this page.
            dbInsert(new ArrayList<>(list));
        }
    }

    /**
     * Runs only when both refresh requests failed. The cached articles decide what is shown: with
     * no cache, a full error view that depends on connectivity; with a cache but no network, just
     * a top bar.
     */
    private void refreshError(final Throwable e) {
        AnalyticsReporter.logEvent("news_loaded_failure");
        ThreadUtils.postToDaemon(() -> {
            List<ListArticle> cachedArticles = getCachedArticles();
            ThreadUtils.postToMain(() -> {
                if (cachedArticles.size() == 0) {
                    if (!NetworkUtils.isNetworkConnected(App.instance)) {
                        view.loadingViewErr(R.string.no_network);
                    } else {
                        view.loadingViewErr(R.string.article_wrong);
                    }
                } else {
                    if (!NetworkUtils.isNetworkConnected(App.instance)) {
                        view.showTopBarNoNetwork();
                    }
                }
            });
        });
        // Ends the refresh at once with no new items, without waiting for the cache read above.
        ThreadUtils.postToMain(() -> view.refreshComplete(false, 0));
    }

    /**
     * Removes every article in the second list whose id matches any article in the first.
     * TextUtils.equals also treats two null ids as equal.
     */
    private void removeRepeatArticle(List<ListArticle> topArticleList, List<ListArticle> list) {
        for (ListArticle topArticle : topArticleList) {
            Iterator<ListArticle> iterator = list.iterator();
            while (iterator.hasNext()) {
                ListArticle iteratorItem = iterator.next();
                if (TextUtils.equals(iteratorItem.id, topArticle.id)) {
                    iterator.remove();
                }
            }
        }
    }

    private void dbInsert(List<ListArticle> articleList) {
        // An empty list returns early, so an empty response keeps the older cache.
        if (articleList == null || articleList.isEmpty()) {
            return;
        }
        // Gson serialization and the preferences write run on a daemon thread. The whole list is
        // stored as one JSON string keyed by the channel id.
        ThreadUtils.postToDaemon(() -> {
            String json = new Gson().toJson(articleList);
            SharedPrefsProvider.getChannelCachePrefs().edit().putString(mChannelId, json).apply();
        });
    }

    private List<ListArticle> getCachedArticles() {
        String json = SharedPrefsProvider.getChannelCachePrefs().getString(mChannelId, "");
        final Gson gson = new Gson();
        Type type = new TypeToken<List<ListArticle>>() {
        }.getType();
        // When Gson yields null, an empty list is returned instead, so callers can test size()
        // without a null check.
        List<ListArticle> list = gson.fromJson(json, type);
        if (list == null) {
            return new ArrayList<>();
        } else {
            return list;
        }
    }

    private void updateArticleTime(List<ListArticle> list) {
        if (list != null) {
            for (ListArticle article : list) {
                // Each article reads the clock separately, so stamps within one list can differ by
                // a few milliseconds.
                article.updateTime = System.currentTimeMillis();
            }
        }
    }
}
