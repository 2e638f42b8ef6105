/*
 * Presenter for the listening feed of one sub-channel. refresh() and loadMore() each fetch a page
 * of ListArticle items through Retrofit, keyed by subChannelId and, for later pages, by lastId.
 * Each page is merged into listArticles and rebuilt into newDatas with stable and common items.
 * That list is diffed against the previous snapshot in oldDatas and dispatched to the adapter.
 * While no channels are held, refresh also asks the common-config endpoint for a list of listening
 * channels, which addStableItem places at the top. The isRefreshing and isLoading flags stop
 * overlapping requests of the same kind, and each loaded page is cached as JSON in channel
 * preferences.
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
import com.fentedex.news.listening.ListeningChannel;
import com.fentedex.news.listening.ChannelListData;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.transsnet.news.more.common.R;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListenGatherPresenter extends ArticleListPresenter<FollowListContract.ArticleDataSource> {

    /**
     * Set while a load-more request is in flight and cleared in both callbacks, so the next
     * loadMore can run.
     */
    private boolean isLoading;
    /**
     * Set while a refresh request is in flight and cleared in both callbacks, so later refresh
     * calls are ignored until the current one ends.
     */
    private boolean isRefreshing;
    /**
     * Id of the last article in listArticles after each successful page, sent as the cursor on
     * load-more and replaced by null on refresh.
     */
    private String lastId;
    private String subChannelId;
    /**
     * Channels parsed from the remote config, shown as a header item; a filled list stops further
     * config requests.
     */
    private List<ListeningChannel> channelList = new ArrayList<>();


    /**
     * channelId goes to the base class and the repository and keys the preference cache, while
     * subChannelId selects the list to fetch and names the playlist.
     */
    public ListenGatherPresenter(FollowListContract.ArticleListView view, String channelId, String subChannelId) {
        super(view, new ArticleRepository(channelId), channelId);
        this.subChannelId = subChannelId;
    }

    /**
     * Puts a ChannelListData header at index 0 when channels are known, then lets the base class
     * add its stable items, and finally removes midRefreshData from the list so this feed does not
     * show it.
     */
    @Override
    public void addStableItem(List<BaseData> list) {
        if (!channelList.isEmpty()) {
            ChannelListData channelListData = new ChannelListData();
            channelListData.channels = channelList;
            list.add(0, channelListData);
        }
        super.addStableItem(list);
        list.remove(midRefreshData);
    }

    /**
     * Common items are skipped for short lists, counting any header: e.g. 4 articles plus the
     * channel header make 5 entries, so the base class adds nothing.
     */
    @Override
    public void addCommonItem(List<BaseData> list) {
        if (list.size() < 6) {
            return;
        }
        super.addCommonItem(list);
    }

    /**
     * The channel config request runs alongside the page request and returns at once when channels
     * are already loaded.
     */
    @Override
    public void refresh() {
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        getListenList(true, new FollowListContract.DataCallback<List<ListArticle>>() {
            @Override
            public void onGetData(List<ListArticle> list) {
                refreshList(list);
                isRefreshing = false;
            }

            @Override
            public void onFailure(Throwable throwable) {
                refreshError();
                isRefreshing = false;
            }
        });
        loadListeningChannelConfig();
    }

    /**
     * Ignored while a load-more is running or before any article is loaded, since lastId only
     * comes from a loaded list.
     */
    @Override
    public void loadMore(final FollowListContract.LoadListener loadListener) {
        if (isLoading
                || listArticles.size() == 0) {
            return;
        }
        isLoading = true;
        loadListener.onLoadStart();
        getListenList(false, new FollowListContract.DataCallback<List<ListArticle>>() {
            @Override
            public void onGetData(List<ListArticle> list) {
                loadMoreList(list, loadListener);
                isLoading = false;
            }

            @Override
            public void onFailure(Throwable throwable) {
                loadMoreError(loadListener, throwable);
                isLoading = false;
            }
        });
    }

    @Override
    public boolean isFeedAudioList() {
        return false;
    }

    /**
     * The playlist key is the fixed prefix plus subChannelId, e.g. sub-channel "12" gives
     * "LISTEN_LIST12".
     */
    @Override
    public String getPlayListName() {
        return "LISTEN_LIST" + subChannelId;
    }

    /**
     * Sends a one-element JSON array naming the config to read. On a bizCode 10000 answer, the
     * first entry's configValue is parsed as JSON whose "listening" array gives name, displayName,
     * iconUrl and category1 strings for each channel. Request failures are ignored, so the
     * channels stay empty and the next refresh asks again.
     */
    private void loadListeningChannelConfig() {
        if (!channelList.isEmpty()) return;
        JSONArray array = new JSONArray();
        JSONObject pop = new JSONObject();
        try {
            pop.put("appId", "common");
            pop.put("namespace", "application");
            pop.put("operId", CountryManager.getOperatorId());
            String languageCode = CountryManager.getLanguageCode();
            // Only ar, fr and sw keep their own key; any other language falls back to en, e.g.
            // "fr" gives "app_channel_listening_fr" and "de" gives "app_channel_listening_en".
            pop.put("configKey", "app_channel_listening_" +
                (
                    TextUtils.equals(languageCode, "ar") || TextUtils.equals(languageCode, "fr") || TextUtils.equals(languageCode,  "sw") ? languageCode : "en"));
            array.put(pop);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiFactory.createService(ApiService.class).getCommonConfig(array.toString()).enqueue(new Callback<BaseResponse<JsonArray>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<JsonArray>> call, @NonNull Response<BaseResponse<JsonArray>> response) {
                if (response.isSuccessful()) {
                    BaseResponse baseResponse = response.body();
                    if (baseResponse != null &&
                        baseResponse.bizCode == 10000 && baseResponse.data != null
                        && ((JsonArray) baseResponse.data).size() > 0) {
                        JsonArray jsonArray = (JsonArray) baseResponse.data;
                        JsonObject jsonObject = jsonArray.get(0).getAsJsonObject();
                        if (jsonObject.get("configValue") != null) {
                            String configValue = jsonObject.get("configValue").getAsString();
                            try {
                                JSONObject listening = new JSONObject(configValue);
                                JSONArray listeningArray = listening.getJSONArray("listening");
                                // Cleared right before parsing, so a new answer replaces the
                                // channels instead of appending to them; a JSONException midway
                                // keeps the channels parsed up to that point.
                                channelList.clear();
                                for (int i = 0; i < listeningArray.length(); i++) {
                                    ListeningChannel listeningChannel = new ListeningChannel();
                                    JSONObject jsonObject1 = (JSONObject) listeningArray.get(i);
                                    listeningChannel.name = jsonObject1.getString("name");
                                    listeningChannel.displayName = jsonObject1.getString("displayName");
                                    listeningChannel.iconUrl = jsonObject1.getString("iconUrl");
                                    List<String> category1s = new ArrayList<>();
                                    JSONArray category1Array = jsonObject1.getJSONArray("category1");
                                    for (int j = 0; j < category1Array.length(); j++) {
                                        category1s.add((String) category1Array.get(j));
                                    }
                                    listeningChannel.addCategories(category1s);
                                    channelList.add(listeningChannel);
                                    // Posted to the main thread to redraw the list with the new
                                    // header and show it from the top.
                                    ThreadUtils.postToMain(() -> {
                                        notifyDataChange();
                                        view.scrollToTop();
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<JsonArray>> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * A refresh passes null as the cursor to get the first page, and a load-more passes lastId. A
     * failed HTTP status, an empty body or a bizCode other than 10000 goes to onFailure with a
     * null throwable, so callers see either data or a failure. The data list itself may still be
     * null.
     */
    private void getListenList(boolean isRefresh, final FollowListContract.DataCallback<List<ListArticle>> onDataChangeListener) {
        Call<BaseResponse<List<ListArticle>>> call = ApiFactory.createService(ApiService.class).getListenList(subChannelId, isRefresh ? null : lastId);
        call.enqueue(new Callback<BaseResponse<List<ListArticle>>>() {
            @Override
            public void onResponse(@Nullable Call<BaseResponse<List<ListArticle>>> call,
                                   @Nullable Response<BaseResponse<List<ListArticle>>> response) {
                if (response == null
                    || !response.isSuccessful() || response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                BaseResponse<List<ListArticle>> usBaseObj = response.body();
                if (usBaseObj.bizCode != 10000) {
                    onFailure(call, null);
                    return;
                }
                List<ListArticle> list = usBaseObj.data;
                onDataChangeListener.onGetData(list);
            }

            @Override
            public void onFailure(@Nullable Call<BaseResponse<List<ListArticle>>> call, @Nullable Throwable t) {
                onDataChangeListener.onFailure(t);
            }
        });
    }

    /**
     * Logs the failure, then on the main thread shows a full-screen error when no articles are
     * loaded: no_network when offline, article_wrong otherwise. When articles are already shown,
     * it only shows the top-bar offline hint. refreshComplete(false, 0) is called directly, not
     * posted.
     */
    private void refreshError() {
        AnalyticsReporter.logEvent("news_loaded_failure");
        ThreadUtils.postToMain(() -> {
            if (listArticles.size() == 0) {
                if (!NetworkUtils.isNetworkConnected(App.instance)) {
                    view.loadingViewErr(R.string.no_network);
                } else {
                    view.loadingViewErr(R.string.article_wrong);
                }
                return;
            }

            if (!NetworkUtils.isNetworkConnected(App.instance)) {
                view.showTopBarNoNetwork();
            }
        });
        view.refreshComplete(false, 0);
    }

    /**
     * A ConnectException shows a toast and marks the load as empty. Any other error, including the
     * null throwable from a bad response, offers a retry.
     */
    private void loadMoreError(final FollowListContract.LoadListener loadListener, Throwable t) {
        AnalyticsReporter.logEvent("news_pull_up_failure");
        if (t instanceof ConnectException) {
            ThreadUtils.postToMain(() -> {
                view.showToast(R.string.no_internet);
                loadListener.onLoadEmpty();
            });
        } else {
            ThreadUtils.postToMain(loadListener::onLoadRetry);
        }
    }

    /**
     * Replaces the articles with the new first page and rebuilds the shown items, keeping the
     * previous items in oldDatas so DiffUtil can work out adapter updates. An empty page keeps the
     * existing articles, but refreshComplete still reports 0 items. Afterwards lastId moves to the
     * last article and the player playlist is replaced with the audio articles.
     */
    private void refreshList(List<ListArticle> list) {
        // A null page is handled as an empty one.
        if (list == null) {
            list = new ArrayList<>();
        }
        AnalyticsReporter.logEvent("news_loaded_success");
        oldDatas.clear();
        oldDatas.addAll(newDatas);
        newDatas.clear();

        if (list.size() > 0) {
            listArticles.clear();
            listArticles.addAll(0, list);
            updateArticleTime(list);
        }

        if (listArticles.size() > 0) {
            view.loadingHide();
        } else {
            view.loadingViewErr(R.string.no_related_content);
        }

        newDatas.addAll(listArticles);
        addStableItem(newDatas);
        addCommonItem(newDatas);

        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ChannelDiffCallback(oldDatas, newDatas));

        if (listArticles.size() > 0) {
            view.loadingHide();
        } else {
            view.loadingViewErr(R.string.no_related_content);
        }

        view.refreshComplete(true, list.size());

        result.dispatchUpdatesTo(adapter);
        view.scrollToTop();

        // Cache the first page in preferences
        if (!list.isEmpty()) {
            // A copy is handed to the background write, so later changes to the list passed in do
            // not reach it.
            dbInsert(new ArrayList<>(list));
        }

        if (listArticles.size() > 0) {
            lastId = listArticles.get(listArticles.size() - 1).getId();
        }

        updatePlayerPlayList(getAudioArticleList(), true);
    }

    /**
     * Appends a page to listArticles. An empty page ends loading with no_more_info when more than
     * 10 articles are held, or with code 0 otherwise; e.g. an empty page after 8 articles reports
     * 0. A non-empty page goes through addMoveItem and the same old/new rebuild and diff as
     * refresh, with the adapter update posted to the main thread.
     */
    private void loadMoreList(List<ListArticle> list, final FollowListContract.LoadListener loadListener) {
        // Update access time
        updateArticleTime(list);

        // Append to the player playlist
        updatePlayerPlayList(list, false);

        AnalyticsReporter.logEvent("news_pull_up_success");
        if (list.size() == 0 && listArticles.size() > 10) {
            ThreadUtils.postToMain(() -> loadListener.onLoadError(R.string.no_more_info));
            return;
        }

        if (list.size() == 0) {
            ThreadUtils.postToMain(() -> loadListener.onLoadError(0));
            return;
        }

        loadListener.onLoadSuccess();
        oldDatas.clear();
        oldDatas.addAll(newDatas);
        newDatas.clear();
        listArticles.addAll(list);
        addMoveItem(listArticles);

        newDatas.addAll(listArticles);
        addStableItem(newDatas);
        addCommonItem(newDatas);

        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ChannelDiffCallback(oldDatas, newDatas));

        ThreadUtils.postToMain(() -> result.dispatchUpdatesTo(adapter));

        if (listArticles.size() > 0) {
            lastId = listArticles.get(listArticles.size() - 1).getId();
        }

        // Cache the loaded page in preferences
        if (!list.isEmpty()) {
            dbInsert(new ArrayList<>(list));
        }
    }

    /**
     * Stamps each article with the current time; a null list is left alone.
     */
    private void updateArticleTime(List<ListArticle> list) {
        if (list != null) {
            for (ListArticle article : list) {
                article.updateTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Serializes the list with Gson on a daemon thread and stores it under mChannelId in the
     * channel cache preferences. Each call overwrites the previous entry, so only the most
     * recently loaded page is kept.
     */
    private void dbInsert(List<ListArticle> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        ThreadUtils.postToDaemon(() -> {
            String json = new Gson().toJson(list);
            SharedPrefsProvider.getChannelCachePrefs()
                    .edit()
                    .putString(mChannelId, json)
                    .apply();
        });
    }

}
