/*
 * Drives the listening channel's article list. A refresh requests a pinned top list and a paged
 * normal list at the same time, and a CountDownLatch used only as a counter tracks when both have
 * answered. The results are then merged and de-duplicated, the adapter data is diffed, and the
 * audio playlist is updated. loadMore pages from lastId, the id of the last item shown, and
 * appends its results. Both paths cache the latest normal items as JSON in shared preferences, and
 * every update snapshots the inherited newDatas into oldDatas before diffing.
 */
package com.fentedex.news.listening.presenter;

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
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.news.util2.ThreadUtils;
import com.google.gson.Gson;
import com.transsnet.news.more.common.R;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListenChannelPresenter extends ArticleListPresenter<FollowListContract.ArticleDataSource> {

    /**
     * Set while a loadMore request is in flight so that a second call cannot start another one; it
     * is cleared in both callbacks.
     */
    private boolean isLoading;
    /**
     * Failure flags for the current refresh; onError shows the error state only when both are
     * true.
     */
    private boolean isNormalError;
    private boolean isTopError;
    /**
     * Paging cursor. It holds the id of the last item in listArticles after each refresh or page,
     * and is sent as the start point of the next page.
     */
    private String lastId;
    /**
     * Counts the refresh requests still outstanding, either one or two. It is never awaited, only
     * read, so the callback that drops it to zero performs the merge.
     */
    private CountDownLatch countDownLatch;
    /**
     * Results of the latest refresh, cleared when a refresh starts. topArticleList also filters
     * duplicates out of later pages.
     */
    private List<ListArticle> normalArticleList = new ArrayList<>();
    private List<ListArticle> topArticleList = new ArrayList<>();
    private String subChannelId;

    public ListenChannelPresenter(FollowListContract.ArticleListView view, String channelId, String subChannelId) {
        super(view, new ArticleRepository(channelId), channelId);
        this.subChannelId = subChannelId;
    }

    /**
     * Nothing is preloaded; data arrives only through refresh and loadMore.
     */
    @Override
    public void preLoad() {

    }

    /**
     * Drops the inherited midRefreshData entry right after the base class adds its stable items,
     * so this channel never shows it.
     */
    @Override
    public void addStableItem(List<BaseData> newDataList) {
        super.addStableItem(newDataList);
        newDataList.remove(midRefreshData);
    }

    @Override
    public void addCommonItem(List<BaseData> newDataList) {
        super.addCommonItem(newDataList);
    }

    @Override
    public void refresh() {
        isFirst = true;
        // A refresh whose requests have not all answered blocks a new one. isFirst is still set
        // before this check.
        if (countDownLatch != null && countDownLatch.getCount() != 0) {
            return;
        }
        isNormalError = false;
        isTopError = false;
        topArticleList.clear();
        normalArticleList.clear();
        // For Arabic and French, only the normal list is requested. The latch starts at 1 and the
        // top side is marked failed up front, so a failed normal request leads to the full error
        // path.
        if (TextUtils.equals("ar", CountryManager.getLanguageCode()) || TextUtils.equals("fr", CountryManager.getLanguageCode())) {
            countDownLatch = new CountDownLatch(1);
            isTopError = true;
        } else {
            countDownLatch = new CountDownLatch(2);
            getListenTopList(new FollowListContract.DataCallback<List<ListArticle>>() {
                @Override
                public void onGetData(List<ListArticle> dataList) {
                    // Whichever of the two requests answers last finds the count at zero and
                    // performs the merge.
                    countDownLatch.countDown();
                    topArticleList.addAll(dataList);
                    if (countDownLatch.getCount() == 0) {
                        refreshList();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    countDownLatch.countDown();
                    isTopError = true;
                    ListenChannelPresenter.this.onError();
                }
            });
        }
        getListenList(true, new FollowListContract.DataCallback<List<ListArticle>>() {
            @Override
            public void onGetData(List<ListArticle> dataList) {
                countDownLatch.countDown();
                if (dataList.size() > 0) {
                    normalArticleList.addAll(dataList);
                }
                if (countDownLatch.getCount() == 0) {
                    refreshList();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                countDownLatch.countDown();
                isNormalError = true;
                ListenChannelPresenter.this.onError();
            }
        });
    }

    /**
     * Runs after a failed request and acts only once no request is outstanding. If both failed,
     * the error UI is shown; if only one failed, the other's results are shown. For example, a
     * failed top list plus 20 normal items shows those 20.
     */
    private void onError() {
        if (countDownLatch.getCount() == 0) {
            if (isNormalError && isTopError) {
                refreshError();
            } else {
                refreshList();
            }
        }
    }

    @Override
    public void loadMore(FollowListContract.LoadListener loadingListener) {
        // There is nothing to page from before the first successful refresh, and overlapping loads
        // are refused.
        if (isLoading || listArticles.size() == 0) {
            return;
        }
        isLoading = true;
        loadingListener.onLoadStart();
        getListenList(false, new FollowListContract.DataCallback<List<ListArticle>>() {
            @Override
            public void onGetData(List<ListArticle> dataList) {
                loadMoreList(dataList, loadingListener);
                isLoading = false;
            }

            @Override
            public void onFailure(Throwable t) {
                loadMoreError(loadingListener, t);
                isLoading = false;
            }
        });
    }

    @Override
    public String getPlayListName() {
        // The playlist name is per sub-channel; for example, sub-channel 5 gives LISTEN_LIST5.
        return "LISTEN_LIST" + subChannelId;
    }

    @Override
    public boolean isFeedAudioList() {
        return false;
    }

    public String getSubChannelId() {
        return subChannelId;
    }

    private void getListenList(boolean isRefresh, FollowListContract.DataCallback<List<ListArticle>> onDataChangeListener) {
        ApiFactory.createService(ApiService.class)
                .getListenList(subChannelId, isRefresh ? null : lastId)
                .enqueue(new Callback<BaseResponse<List<ListArticle>>>() {
                    @Override
                    public void onResponse(@Nullable Call<BaseResponse<List<ListArticle>>> call, @Nullable Response<BaseResponse<List<ListArticle>>> response) {
                        // Only an HTTP success whose body carries bizCode 10000 counts. Anything
                        // else reaches onFailure with a null throwable, which loadMoreError treats
                        // as a retry case.
                        if (response != null && response.isSuccessful() &&
                                response.body() != null && response.body().bizCode == 10000) {
                            List<ListArticle> dataList = response.body().data;
                            onDataChangeListener.onGetData(dataList);
                        } else {
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(@Nullable Call<BaseResponse<List<ListArticle>>> call, @Nullable Throwable t) {
                        onDataChangeListener.onFailure(t);
                    }
                });
    }

    private void getListenTopList(FollowListContract.DataCallback<List<ListArticle>> onDataChangeListener) {
        ApiFactory.createService(ApiService.class)
                .getListenTopList(subChannelId)
                .enqueue(new Callback<BaseResponse<List<ListArticle>>>() {
                    @Override
                    public void onResponse(@Nullable Call<BaseResponse<List<ListArticle>>> call, @Nullable Response<BaseResponse<List<ListArticle>>> response) {
                        if (response != null && response.isSuccessful() &&
                                response.body() != null && response.body().bizCode == 10000) {
                            List<ListArticle> dataList = response.body().data;
                            for (ListArticle listArticle : dataList) {
                                // Top items are flagged as editor picks before they reach the
                                // merge.
                                listArticle.isEditorPicks = true;
                            }
                            onDataChangeListener.onGetData(dataList);
                        } else {
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(@Nullable Call<BaseResponse<List<ListArticle>>> call, @Nullable Throwable t) {
                        onDataChangeListener.onFailure(t);
                    }
                });
    }

    private void refreshError() {
        AnalyticsReporter.logEvent("news_loaded_failure");
        ThreadUtils.postToMain(() -> {
            // With nothing on screen, the whole loading view shows an error whose text depends on
            // connectivity. With items already shown, they stay; an offline bar appears only when
            // there is no network.
            if (listArticles.size() == 0) {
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
    }

    private void loadMoreError(@Nullable FollowListContract.LoadListener listener, Throwable throwable) {
        AnalyticsReporter.logEvent("news_pull_up_failure");
        // A ConnectException shows a toast and reports empty. Any other throwable, including null,
        // offers a retry.
        if (throwable instanceof ConnectException) {
            ThreadUtils.postToMain(() -> {
                view.showToast(R.string.no_internet);
                listener.onLoadEmpty();
            });
        } else {
            ThreadUtils.postToMain(() -> listener.onLoadRetry());
        }
    }

    private void refreshList() {
        // Normal items that repeat a top item's id are removed, and then the top items are placed
        // first.
        removeRepeatArticle(topArticleList, normalArticleList);
        List<ListArticle> list = new ArrayList<>();
        list.addAll(topArticleList);
        list.addAll(normalArticleList);
        updateArticleTime(list);

        AnalyticsReporter.logEvent("news_loaded_success");

        // Snapshots the current adapter data before rebuilding, so the diff compares the previous
        // list with the new one.
        oldDatas.clear();
        oldDatas.addAll(newDatas);
        newDatas.clear();
        // New items are inserted at the head of listArticles, which is not cleared, so earlier
        // items stay below them.
        listArticles.addAll(0, list);
        newDatas.addAll(listArticles);
        addCommonItem(newDatas);

        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ChannelDiffCallback(oldDatas, newDatas));
        if (listArticles.size() > 0) {
            view.loadingHide();
        } else {
            view.loadingViewErr(R.string.no_related_content);
        }
        // Counts only the items fetched by this refresh, not the whole list.
        int favorEnableCount = list.size();
        view.refreshComplete(true, favorEnableCount);
        diffResult.dispatchUpdatesTo(adapter);
        view.scrollToTop();
        // Only normal items are cached; top picks are not stored.
        if (!normalArticleList.isEmpty()) {
            dbInsert(new ArrayList<>(normalArticleList));
        }
        if (listArticles.size() > 0) {
            // Cursor for the next loadMore.
            lastId = listArticles.get(listArticles.size() - 1).getId();
        }
        updatePlayerPlayList(getAudioArticleList(), true);
    }

    private void loadMoreList(List<ListArticle> dataList, FollowListContract.LoadListener listener) {
        updateArticleTime(dataList);
        // The playlist receives the page before duplicates of top items are removed from it.
        updatePlayerPlayList(dataList, false);
        removeRepeatArticle(topArticleList, dataList);

        AnalyticsReporter.logEvent("news_pull_up_success");
        // An empty page ends paging. With more than 10 non-top items loaded, the no-more message
        // is shown; for example, 15 items with 3 top gives 12 > 10. With 10 or fewer, an error is
        // reported with resource 0.
        if (dataList.size() == 0 && listArticles.size() - topArticleList.size() > 10) {
            ThreadUtils.postToMain(() -> listener.onLoadError(R.string.no_more_info));
        } else if (dataList.size() == 0) {
            ThreadUtils.postToMain(() -> listener.onLoadError(0));
        }else {
            listener.onLoadSuccess();
            oldDatas.clear();
            oldDatas.addAll(newDatas);
            newDatas.clear();
            listArticles.addAll(dataList);
            // Moving, stable and common items are added in this order after the articles. The diff
            // then runs, and its dispatch is posted to the main thread.
            addMoveItem(listArticles);
            newDatas.addAll(listArticles);
            addStableItem(newDatas);
            addCommonItem(newDatas);

            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ChannelDiffCallback(oldDatas, newDatas));
            ThreadUtils.postToMain(() -> diffResult.dispatchUpdatesTo(adapter));
            if (listArticles.size() > 0) {
                lastId = listArticles.get(listArticles.size() - 1).getId();
            }
            if (!dataList.isEmpty()) {
                // Writes the same key as refreshList, so the cache holds only this latest page.
                dbInsert(new ArrayList<>(dataList));
            }
        }
    }

    private void updateArticleTime(@Nullable List<ListArticle> list) {
        if (list == null) {
            return;
        }
        for (ListArticle listArticle: list) {
            listArticle.updateTime = System.currentTimeMillis();
        }
    }

    /**
     * Removes from dataList every item whose id equals any id in goodArticles. TextUtils.equals
     * makes two null ids match. For example, top ids {a, b} and a page {a, c, b} leave {c}.
     */
    private void removeRepeatArticle(@Nullable List<ListArticle> goodArticles, @Nullable List<ListArticle> dataList) {
        if (goodArticles == null || dataList == null) {
            return;
        }
        for (ListArticle listArticle : goodArticles) {
            Iterator<ListArticle> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                if (TextUtils.equals(iterator.next().id, listArticle.id)) {
                    iterator.remove();
                }
            }
        }
    }

    private void dbInsert(@Nullable List<ListArticle> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Serialization happens on a daemon thread. Callers pass a copy so that later edits to the
        // presenter's lists do not reach it. The key is mChannelId followed by subChannelId.
        ThreadUtils.postToDaemon(()->{
            String articleListJson = new Gson().toJson(list);
            SharedPrefsProvider.getChannelCachePrefs().edit().putString(mChannelId + subChannelId, articleListJson).apply();
        });
    }
}
