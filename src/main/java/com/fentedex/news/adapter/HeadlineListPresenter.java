/*
 * Presents a paged headline list for one channel, requesting pages of 20 through ApiService with a
 * cursor taken from the id of the last article received. Both refresh and loadMore go through
 * fetchArticles, which runs the response through ResponseCodeChecker, HeadlineFlattener,
 * ArticleTimestamper and ArticleValidityFilter and then collects one list. Each success callback
 * copies newDatas into oldDatas, rebuilds newDatas from listArticles plus the inserted items, and
 * dispatches a DiffUtil result to the adapter. The loading and canLoadMore flags stop a second
 * refresh, or a second load-more, from starting while one of the same kind is pending.
 */
package com.fentedex.news.adapter;

import android.annotation.SuppressLint;
import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.news.util2.ThreadUtils;
import com.transsnet.news.more.common.R;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.BiConsumer;

public final class HeadlineListPresenter extends ArticleListPresenter<FollowListContract.ArticleDataSource> {
    /**
     * Cleared while a load-more request is pending and set again on success or failure, so
     * loadMore ignores any call made in between.
     */
    boolean canLoadMore = true;
    private String channelId;
    /**
     * Id of the last article of the most recent non-empty page. It is sent as the next cursor
     * unless the view is in trigger-refresh mode or the cursor is empty, in which case "first" is
     * sent.
     */
    private String cursor;
    private int lastPageSize;
    boolean loading;
    /**
     * Copy of newDatas from before the last rebuild, used as the old side of the DiffUtil
     * comparison.
     */
    List<BaseData> oldDatas = new ArrayList();
    /**
     * Cursor sent with the last request. It is reset to null on failure so that the same cursor
     * can be sent again.
     */
    private String previousCursor;

    public HeadlineListPresenter(FollowListContract.ArticleListView view, String channelId) {
        super(view, new ArticleRepository(channelId), channelId);
        this.channelId = channelId;
    }

    /**
     * Lets the base class insert its stable items, then removes midRefreshData.
     * List.remove(Object) drops only the first equal element and changes nothing when the element
     * is absent.
     */
    @Override
    public final void addStableItem(List<BaseData> newDatas) {
        super.addStableItem(newDatas);
        newDatas.remove(this.midRefreshData);
    }

    @SuppressLint({"CheckResult"})
    private void fetchArticles(final FollowListContract.DataCallback<List<ListArticle>> callback) {
        // The same non-initial cursor was already requested: nothing more to load.
        if (!this.view.isTriggerRefresh() && TextUtils.equals(this.cursor, this.previousCursor) && !TextUtils.isEmpty(this.cursor)) {
            // The literal cursor "first" never counts as exhausted. Example: a request with cursor
            // "a9" returns zero articles, so cursor and previousCursor both stay "a9", and the
            // next call gets an empty list without touching the network.
            if (!TextUtils.equals("first", this.cursor)) {
                callback.onGetData(new ArrayList());
                return;
            }
        }
        // Records the cursor being sent so the check above can spot a repeat. The request asks for
        // 20 articles. ResponseCodeChecker turns a bizCode other than 10000 into a stream error,
        // and toList hands either the whole page or the throwable to the single BiConsumer.
        this.previousCursor = this.cursor;
        ((ApiService) ApiFactory.createService(ApiService.class)).getHeadlineList(this.channelId, (this.view.isTriggerRefresh() || TextUtils.isEmpty(this.cursor)) ? "first" : this.cursor, 20).compose(IoMainTransformer.INSTANCE).doOnNext(ResponseCodeChecker.checker).flatMap(HeadlineFlattener.mapper).map(ArticleTimestamper.timestamper).filter(ArticleValidityFilter.filter).toList().subscribe(new BiConsumer<List<ListArticle>, Throwable>() {
            @Override
            public final void accept(List<ListArticle> list, Throwable throwable) {
                if (throwable != null) {
                    // Clearing the recorded cursor keeps the next call from being mistaken for a
                    // repeat, so that call is sent again.
                    HeadlineListPresenter.this.previousCursor = null;
                    callback.onFailure(throwable);
                    return;
                }
                // An empty page leaves cursor unchanged, and that is what makes the duplicate
                // check above stop further requests.
                HeadlineListPresenter.this.lastPageSize = list.size();
                if (HeadlineListPresenter.this.lastPageSize > 0) {
                    HeadlineListPresenter.this.cursor = ((ListArticle) list.get(HeadlineListPresenter.this.lastPageSize - 1)).getId();
                }
                // Trigger-refresh mode is cleared only by a successful fetch; a failure leaves it
                // set for the next attempt.
                HeadlineListPresenter.this.view.setTriggerRefresh(false);
                callback.onGetData(list);
            }
        });
    }

    @Override
    public final void refresh() {
        // A refresh is dropped while another refresh is pending. The flag is cleared in both
        // callbacks.
        if (!this.loading) {
            this.loading = true;
            fetchArticles(new FollowListContract.DataCallback<List<ListArticle>>() {
                @Override
                public final void onGetData(List<ListArticle> list) {
                    AnalyticsReporter.logEvent("news_loaded_success");
                    HeadlineListPresenter.this.loading = false;
                    // The current items are copied as the old side of the diff before newDatas is
                    // rebuilt.
                    HeadlineListPresenter.this.oldDatas.clear();
                    HeadlineListPresenter.this.oldDatas.addAll(HeadlineListPresenter.this.newDatas);
                    HeadlineListPresenter.this.newDatas.clear();
                    // An empty page keeps the existing articles, so a refresh that returns nothing
                    // does not blank the list. A non-empty page replaces the articles completely.
                    if (list.size() > 0) {
                        HeadlineListPresenter.this.listArticles.clear();
                    }
                    HeadlineListPresenter.this.listArticles.addAll(0, list);
                    HeadlineListPresenter.this.newDatas.addAll(HeadlineListPresenter.this.listArticles);
                    // In this class, common items are inserted only when newDatas holds at least
                    // 20 entries.
                    HeadlineListPresenter.this.addCommonItem(HeadlineListPresenter.this.newDatas);
                    final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ChannelDiffCallback(HeadlineListPresenter.this.oldDatas, HeadlineListPresenter.this.newDatas));
                    // The no-related error shows only when no articles remain at all, for example
                    // when the first refresh returns zero articles.
                    if (HeadlineListPresenter.this.listArticles.size() > 0) {
                        HeadlineListPresenter.this.view.loadingHide();
                    } else {
                        HeadlineListPresenter.this.view.loadingViewErr(R.string.no_related_try_again);
                    }
                    int numberofData = list.size();
                    HeadlineListPresenter.this.view.refreshComplete(true, numberofData);
                    result.dispatchUpdatesTo(HeadlineListPresenter.this.adapter);
                    HeadlineListPresenter.this.view.scrollToTop();
                    // The playlist is rebuilt from the audio articles with the flag true, whereas
                    // loadMore passes only its new page with false.
                    HeadlineListPresenter.this.updatePlayerPlayList(HeadlineListPresenter.this.getAudioArticleList(), true);
                }

                @Override
                public final void onFailure(Throwable throwable) {
                    AnalyticsReporter.logEvent("news_loaded_failure");
                    HeadlineListPresenter.this.loading = false;
                    // The error handling is posted through ThreadUtils.postToDaemon and wrapped in
                    // RefreshRunnable, which posts the inner code to the main thread.
                    ThreadUtils.postToDaemon(new RefreshRunnable(new Runnable() {
                        @Override
                        public final void run() {
                            // When nothing is shown yet, a full-screen error takes the list's
                            // place. Otherwise the existing articles stay, and only the refresh
                            // indicator or the top bar changes.
                            if (HeadlineListPresenter.this.listArticles.size() == 0) {
                                HeadlineListPresenter.this.view.loadingViewErr(R.string.article_wrong);
                                return;
                            }
                            // When the device is connected, the refresh indicator finishes with a
                            // count of 0; when it is offline, a no-network bar is shown instead.
                            boolean isNetworkConnected = NetworkUtils.isNetworkConnected(App.instance);
                            if (isNetworkConnected) {
                                ThreadUtils.postToMain(new Runnable() {
                                    @Override
                                    public final void run() {
                                        HeadlineListPresenter.this.view.refreshComplete(false, 0);
                                    }
                                });
                            } else {
                                HeadlineListPresenter.this.view.showTopBarNoNetwork();
                            }
                        }
                    }));
                }
            });
        }
    }

    /**
     * Joins HEADLINE_LIST and the channel id; for example, channel "12" gives "HEADLINE_LIST12",
     * and a null id gives just "HEADLINE_LIST".
     */
    @Override
    public final String getPlayListName() {
        StringBuilder sb = new StringBuilder();
        sb.append("HEADLINE_LIST");
        sb.append(this.channelId == null ? "" : this.channelId);
        return sb.toString();
    }

    @Override
    public final boolean isFeedAudioList() {
        return false;
    }

    @Override
    public final void loadMore(final FollowListContract.LoadListener listener) {
        // Ignored while a previous load-more is pending, and also before any article has been
        // loaded.
        if (this.canLoadMore && this.listArticles.size() != 0) {
            this.canLoadMore = false;
            listener.onLoadStart();
            fetchArticles(new FollowListContract.DataCallback<List<ListArticle>>() {
                @Override
                public final void onGetData(List<ListArticle> list) {
                    // The player receives only the new page, with the flag false, and receives it
                    // even when the page is empty.
                    HeadlineListPresenter.this.updatePlayerPlayList(list, false);
                    AnalyticsReporter.logEvent("news_pull_up_success");
                    HeadlineListPresenter.this.canLoadMore = true;
                    // An empty page ends paging. With more than 10 articles shown, the listener
                    // gets the no-headlines error; for example, 11 shown gives the error and 8
                    // shown give a plain success.
                    if (list.size() == 0) {
                        if (HeadlineListPresenter.this.listArticles.size() > 10) {
                            listener.onLoadError(R.string.no_headlines);
                        } else {
                            listener.onLoadSuccess();
                        }
                        return;
                    }
                    listener.onLoadSuccess();
                    HeadlineListPresenter.this.oldDatas.clear();
                    HeadlineListPresenter.this.oldDatas.addAll(HeadlineListPresenter.this.newDatas);
                    HeadlineListPresenter.this.newDatas.clear();
                    // The order of steps matters. Move items go into listArticles first, then
                    // newDatas is copied from listArticles and receives the stable and common
                    // items, and this class's addStableItem removes midRefreshData again.
                    HeadlineListPresenter.this.listArticles.addAll(list);
                    HeadlineListPresenter.this.addMoveItem(HeadlineListPresenter.this.listArticles);
                    HeadlineListPresenter.this.newDatas.addAll(HeadlineListPresenter.this.listArticles);
                    HeadlineListPresenter.this.addStableItem(HeadlineListPresenter.this.newDatas);
                    HeadlineListPresenter.this.addCommonItem(HeadlineListPresenter.this.newDatas);
                    // The diff is computed on the callback's thread and dispatched to the adapter
                    // on the main thread.
                    final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ChannelDiffCallback(HeadlineListPresenter.this.oldDatas, HeadlineListPresenter.this.newDatas));
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public final void run() {
                            result.dispatchUpdatesTo(HeadlineListPresenter.this.adapter);
                        }
                    });
                }

                @Override
                public final void onFailure(Throwable throwable) {
                    AnalyticsReporter.logEvent("news_pull_up_failure");
                    HeadlineListPresenter.this.canLoadMore = true;
                    // A ConnectException shows a no-internet toast and reports an empty load; any
                    // other error offers the listener a retry.
                    if (throwable instanceof ConnectException) {
                        ThreadUtils.postToMain(new Runnable() {
                            @Override
                            public final void run() {
                                HeadlineListPresenter.this.view.showToast(R.string.no_internet);
                                listener.onLoadEmpty();
                            }
                        });
                    } else {
                        ThreadUtils.postToMain(new Runnable() {
                            @Override
                            public final void run() {
                                listener.onLoadRetry();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Common items are inserted only when the list has at least 20 entries; after a 12-article
     * first refresh, for example, they are skipped.
     */
    @Override
    public final void addCommonItem(List<BaseData> datas) {
        if (datas.size() >= 20) {
            super.addCommonItem(datas);
        }
    }
}
