/*
 * Keeps a news channel's feed for a RecyclerView: it shows cached articles first, then fresh ones
 * on refresh and further pages on loadMore, and sends each change to the bound adapter through
 * DiffUtil. Three lists work together: listArticles holds the content items, newDatas is what the
 * adapter shows (content plus an optional headline row on top and a loading-more footer at the
 * end), and oldDatas is a copy of newDatas taken just before each rebuild so the diff can be
 * computed. Other screens call the update methods to change like, share, comment, follow, vote and
 * audio-playing state in place and refresh single rows. bindAdapter must run before any method
 * that dispatches to the adapter, and the "for_you" channel also sends request reports and may
 * open the interest settings screen.
 */
package com.fentedex.news.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.activity.InterestsSettingActivity;
import com.fentedex.news.viewholder.ArticleListData;
import com.fentedex.news.viewholder.ArticleViewHolder2;
import com.fentedex.news.viewholder.LoadingMoreData;
import com.fentedex.news.viewholder.PlaceholderData;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.HeadlineBean;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.data.VoteData;
import com.fentedex.news.football.data.Match;
import com.fentedex.news.fragment.ArticleListFragment;
import com.fentedex.news.interest.InterestPrefs;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.fentedex.news.routing.ActivityForegroundTracker;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.transsnet.news.more.common.R;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * T is the model type, which supplies cached articles, pages, headlines and recommendations
 * through DataCallback answers.
 */
public class ArticleListPresenter<T extends FollowListContract.ArticleDataSource> implements FollowListContract.ArticlePresenter{
    protected FollowListContract.ArticleListView view;
    protected final T model;
    /**
     * Content items only, newest first after a refresh; the headline row and the footer are never
     * stored here.
     */
    protected List<BaseData> listArticles = new ArrayList<>();
    /**
     * The list the adapter renders: getData, getItemCount and getItemViewType all index into it,
     * so its positions are adapter positions. When a headline is shown, index 0 is the headline
     * and every content row is shifted by one compared with listArticles.
     */
    protected List<BaseData> newDatas = new ArrayList<>();
    /**
     * Only meaningful between copying newDatas into it and the DiffUtil calculation that follows;
     * each rebuild clears and refills it.
     */
    protected List<BaseData> oldDatas = new ArrayList<>();
    /**
     * Null until bindAdapter is called.
     */
    protected RecyclerView.Adapter adapter;
    /**
     * One shared marker instance, so addMidRefresh can remove the previous marker with remove()
     * before inserting it at its new place.
     */
    protected PlaceholderData midRefreshData = new PlaceholderData();
    /**
     * Null when no headline row should be shown; getHeadlines replaces it and addStableItem puts
     * it at newDatas index 0.
     */
    private HeadlineBean headlineBean;
    /**
     * Set when refresh starts; the report callbacks subtract it from the current time to send the
     * request duration in milliseconds as readTime.
     */
    private long startTimeMils = 0;
    /**
     * True until the first successful refresh after construction or preLoad; that first result is
     * merged with the cached articles instead of being prepended to the current list.
     */
    protected boolean isFirst = true;
    protected String mChannelId = "";
    /**
     * False while a loadMore request is running, so another scroll-triggered call returns at once;
     * both callbacks set it back to true.
     */
    private boolean loadingFlag = true;
    /**
     * True while a refresh request is running; both refresh callbacks clear it, so a failed
     * request does not block later refreshes.
     */
    private boolean refreshFlag = false;
    /**
     * Integer.MAX_VALUE means the interest prompt is off; preLoad sets it to 0 on the "for_you"
     * channel and tryShowInterestPopWindow counts requests from there.
     */
    private int requestCount = Integer.MAX_VALUE;
    /**
     * Set through setLocalCityChange; the next successful refresh of the "local" channel discards
     * the old list once and clears the flag.
     */
    private boolean isLocalCityChange;

    /**
     * Stores the view, model and channel id; the adapter is still null here and is set later by
     * bindAdapter.
     */
    public ArticleListPresenter(@NonNull FollowListContract.ArticleListView view, @NonNull T model, @NonNull String channelId) {
        this.view = view;
        this.mChannelId = channelId;
        this.model = model;
    }

    /**
     * Turns off the "for_you" request reports by writing false to the main prefs; other channels
     * are left untouched. preLoad calls it once cached items exist, refresh once the network
     * returns items.
     */
    protected void tryDisableUpdateReport() {
        if ("for_you".equals(mChannelId)) {
            SharedPrefsProvider.getMainPrefs().edit().putBoolean("report_for_you", false).apply();
        }
    }

    /**
     * Reports are sent when either the badge-prefs "report_for_you" flag or the main-prefs
     * "rfu_old_remote_config" flag is true, each defaulting to true when absent.
     */
    protected boolean isReportEnabled() {
        return SharedPrefsProvider.getBadgePrefs().getBoolean("report_for_you", true) ||
                SharedPrefsProvider.getMainPrefs().getBoolean("rfu_old_remote_config", true);
    }

    /**
     * Shows the cached articles before any network request; an empty cache leaves the screen as it
     * is.
     */
    @Override
    public void preLoad() {
        isFirst = true;
        if ("for_you".equals(mChannelId)) {
            // Arms the interest prompt counter, which stays at Integer.MAX_VALUE (off) for other
            // channels.
            requestCount = 0;
        }
        // The cache is read on a daemon thread; the lists and the adapter are only touched after
        // posting back to the main thread.
        ThreadUtils.postToDaemon(() -> {
            List cachedList = model.getCachedArticles();
            if (cachedList.size() > 0) {
                //已经请求到缓存数据，终止打点
                tryDisableUpdateReport();
            }
            ThreadUtils.postToMain(()->{
                if (cachedList.size() != 0) {
                    view.loadingHide();
                    listArticles.clear();
                    listArticles.addAll(cachedList);
                    // oldDatas is emptied rather than copied, so the diff treats every cached item
                    // as an insertion; no headline row is added at this stage.
                    oldDatas.clear();
                    newDatas.clear();
                    newDatas.addAll(cachedList);
                    addCommonItem(newDatas);
                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                            new ChannelDiffCallback(oldDatas, newDatas));
                    diffResult.dispatchUpdatesTo(adapter);
                }
            });
        });
    }

    /**
     * Positions are adapter positions: the headline row, if any, comes first and the footer last.
     */
    @Override
    public BaseData getData(int position) {
        return newDatas.get(position);
    }

    /**
     * Removes the object, not an index, from both lists, then reports the caller's position to the
     * adapter, so the caller must pass the position the item has in newDatas.
     */
    @Override
    public void notifyItemRemoved(int position, BaseData data) {
        listArticles.remove(data);
        newDatas.remove(data);
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void notifyItemChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public String getChannelId() {
        return mChannelId;
    }

    /**
     * Fetches the newest page and merges it into the list; a call made while a refresh is already
     * running is ignored. The headline fetch runs alongside and rebuilds the list on its own when
     * it answers.
     */
    @Override
    public void refresh() {
        if (refreshFlag) {
            return;
        }
        refreshFlag = true;
        if(showHeadline()){
            getHeadlines();
        }
        if (mChannelId.equals("for_you") && isReportEnabled()) {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.action = "start_request_for_you";
            // The referrer tells whether the main-prefs report flag was still on ("new") or
            // already turned off ("old") when the request started.
            builder.referrer = SharedPrefsProvider.getMainPrefs().getBoolean("report_for_you", true) ? "new" : "old";
            AnalyticsReporter.reportEvent(builder.build());
        }
        tryShowInterestPopWindow();
        startTimeMils = System.currentTimeMillis();
        model.getData(true, new FollowListContract.DataCallback() {
            @Override
            public void onGetData(Object data) {
                List datas = (List) data;
                // The success event is only sent when the model holds no cached articles, that is
                // when the "for_you" screen had nothing to show while waiting; with a cache
                // present nothing is reported here.
                if (model.getCachedArticles().size()==0
                        && "for_you".equals(mChannelId)) {
                    AnalyticsReporter.reportNewsEvent(null, null, null, "request_for_you_success", null, 0L);
                    if (isReportEnabled()) {
                        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                        builder.action = "request_for_you_success";
                        builder.referrer = SharedPrefsProvider.getMainPrefs().getBoolean("report_for_you", true) ? "new" : "old";
                        builder.sourceType = ActivityForegroundTracker.getInstance().isForeground ? "fg" : "bg";
                        builder.readTime = System.currentTimeMillis() - startTimeMils;
                        AnalyticsReporter.reportEvent(builder.build());
                    }
                }
                if (datas.size() > 0) {
                    //接口返回后终止上报
                    tryDisableUpdateReport();
                }
                AnalyticsReporter.logEvent("news_loaded_success");
                refreshFlag = false;
                //oldDatas 是正在使用的,newDatas是要替换的
                int realCount =datas.size();
                oldDatas.clear();
                // A city change means the old local items belong to another city, so the list is
                // emptied once before the fresh items are added.
                if(TextUtils.equals("local", mChannelId)&&isLocalCityChange){
                    listArticles.clear();
                    isLocalCityChange = false;
                }
                // Copy of what the adapter shows now, taken before newDatas is rebuilt from
                // listArticles.
                oldDatas.addAll(newDatas);
                newDatas.clear();
                if (isFirst) {
                    isFirst = false;
                    listArticles.clear();
                    // The first result goes ahead of the cache: for most channels listArticles
                    // becomes fresh items followed by cached ones, while "headline" and "local"
                    // keep only the fresh items unless the response is empty, in which case the
                    // cache is shown.
                    if((!"headline".equals(mChannelId) && !"local".equals(mChannelId)) || datas.size()==0){
                        listArticles.addAll(model.getCachedArticles());
                    }
                    listArticles.addAll(0, datas);
                    addMoveItem(listArticles);
                    newDatas.addAll(listArticles);
                } else {
                    // A user-triggered refresh that returns items replaces the whole list;
                    // otherwise the fresh items are prepended to what is already there.
                    if (view.isTriggerRefresh() && datas.size() > 0) {
                        listArticles.clear();
                        view.setTriggerRefresh(false);
                    }
                    listArticles.addAll(0, datas);
                    addMoveItem(listArticles);
                    addMidRefresh(realCount);
                    newDatas.addAll(listArticles);
                }
                addStableItem(newDatas);
                addCommonItem(newDatas);
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                        new ChannelDiffCallback(oldDatas, newDatas));
                // The empty check uses listArticles, so a list that holds only the headline row
                // still counts as empty; "local" hands the empty case to localNewsEmpty instead of
                // the generic empty view.
                if (listArticles.size() > 0) {
                    view.loadingHide();
                } else {
                    if ("local".equals(mChannelId)) {
                        localNewsEmpty();
                    } else {
                        view.showEmpty();
                    }
                }
                //有一些直播、比赛等模块自动添加进来的数据，计算数量时排除
                int validNum = realCount;
                // Each item of type -9, 6 or 4 lowers the count by one: 10 fresh items of which
                // two are type 6 and one is type -9 give validNum 7. The cast assumes every
                // returned item is a ListArticle.
                for (ListArticle article: (List<ListArticle>) datas) {
                    if (article.getType() == -9
                            || article.getType() == 6
                            || article.getType() == 4) {
                        validNum --;
                    }
                }
                // refreshComplete runs before the diff is dispatched, then the list scrolls to the
                // top so the newly prepended items are visible.
                view.refreshComplete(true, validNum);
                diffResult.dispatchUpdatesTo(adapter);
                view.scrollToTop();
                // Passes true, so a player that is playing this channel's playlist gets the full
                // current audio list with auto play requested.
                updatePlayerPlayList(getAudioArticleList(), true);
            }

            @Override
            public void onFailure(Throwable e) {
                // Cleared first so a later refresh is allowed again whatever the failure was.
                refreshFlag = false;
                AnalyticsReporter.logEvent("news_loaded_failure");
                if (isReportEnabled()) {
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.action = "request_for_you_failed";
                    builder.referrer = SharedPrefsProvider.getMainPrefs().getBoolean("report_for_you", true) ? "new" : "old";
                    builder.sourceType = ActivityForegroundTracker.getInstance().isForeground ? "fg" : "bg";
                    // ConnectException is a subclass of SocketException, so it has to be tested
                    // before SocketException to keep its own label; any other exception is
                    // labelled "other".
                    builder.actionParam = e instanceof SocketTimeoutException ? "SocketTimeoutException" : e instanceof SSLPeerUnverifiedException ? "SSLPeerUnverifiedException" : e instanceof UnknownHostException? "UnknownHostException"
                                    : e instanceof SSLHandshakeException? "SSLHandshakeException"
                                    : e instanceof ConnectException? "ConnectException"
                                    : e instanceof SocketException? "SocketException" : "other";
                    builder.readTime = System.currentTimeMillis() - startTimeMils;
                    builder.fromType = NetworkUtils.getNetworkTypeName();
                    AnalyticsReporter.reportEvent(builder.build());
                }
                view.refreshComplete(false, 0);
                // Without cached items nothing is on screen, so a full-page error is shown: the
                // network error page for network failures and timeouts, the generic one otherwise.
                // With a cache the list stays visible and only a bar is added: the no-network top
                // bar when the device is offline, the error bar when it is online but the request
                // failed.
                if (model.getCachedArticles().size() == 0) {
                    if (NetworkUtils.isNetworkException(e)
                            || e instanceof SocketTimeoutException) {
                        view.showNetErr();
                    } else {
                        view.showErr();
                    }
                } else {
                    if (!NetworkUtils.isNetworkConnected(App.instance)) {
                        view.loadingHide();
                        view.showTopBarNoNetwork();
                    } else {
                        view.showNetErrorBar();
                    }
                }
            }
        });
    }

    /**
     * Counts refresh and loadMore requests on "for_you" while extra interests should be offered:
     * after preLoad sets the counter to 0, the first request makes it 1 and the second makes it 2,
     * which starts InterestsSettingActivity for a result with request code 789 and switches the
     * counter off again. The activity is only started when the view is an ArticleListFragment.
     */
    private void tryShowInterestPopWindow() {
        if ("for_you".equals(mChannelId)) {
            if (requestCount != Integer.MAX_VALUE && InterestPrefs.shouldShowExtraInterests()) {
                requestCount++;
                if (requestCount >= 2 && view instanceof ArticleListFragment) {
                    ArticleListFragment fragment = (ArticleListFragment) view;
                    Intent intent = new Intent(fragment.getActivity(), InterestsSettingActivity.class);
                    intent.putExtra("from_setting", false);
                    fragment.startActivityForResult(intent, 789);
                    requestCount = Integer.MAX_VALUE;
                }
            }
        }
    }

    /**
     * Loads the headline row, except on the "headline" channel itself. The first fetch, while no
     * headline is held, asks for 5 items and marks the result with showStyle -11; later fetches
     * ask for 20 and use -13. An empty answer removes the row, a failure keeps the current one,
     * and both answers rebuild the list through notifyDataChange.
     */
    private void getHeadlines() {
        if("headline".equals(mChannelId)){
            return;
        }
        int count = headlineBean==null?5:20;
        model.getHeadlineList("first", count, mChannelId, new FollowListContract.DataCallback() {
            @Override
            public void onGetData(Object data) {
                // This local variable shadows the field, so the field is reached through
                // ArticleListPresenter.this below.
                HeadlineBean headlineBean = (HeadlineBean) data;
                if (headlineBean.headlines != null && headlineBean.headlines.size() > 0) {
                    // The style is chosen from the field before it is overwritten, so it reflects
                    // whether a headline was already held.
                    int pathShowType = ArticleListPresenter.this.headlineBean==null?-11:-13;
                    ArticleListPresenter.this.headlineBean = headlineBean;
                    ArticleListPresenter.this.headlineBean.showStyle = pathShowType;
                    notifyDataChange();
                    view.scrollToTop();
                } else {
                    ArticleListPresenter.this.headlineBean = null;
                    notifyDataChange();
                    view.scrollToTop();
                }
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    /**
     * Appends the next page at the end. It does nothing while a previous page is loading or while
     * the list is empty, since there is then no page to continue from.
     */
    @Override
    public void loadMore(final FollowListContract.LoadListener listener) {
        if (!(loadingFlag && listArticles.size() != 0)) {
            return;
        }
        tryShowInterestPopWindow();
        loadingFlag = false;
        listener.onLoadStart();
        model.getData(false, new FollowListContract.DataCallback() {
            @Override
            public void onGetData(Object data) {
                List datas = (List) data;
                //非实时更新的数据，过滤播放列表
                updatePlayerPlayList(datas, false);
                // Passes false above, so only the audio items of this page go to the player and
                // auto play is not requested.
                AnalyticsReporter.logEvent("news_pull_up_success");
                loadingFlag = true;
                // Empty pages end in one of three ways: with more than 10 items shown the listener
                // gets an end-of-list message (a headlines-specific one on the "headline"
                // channel); on "local" with fewer than 10 items it is told loading finished;
                // otherwise onLoadError(0) is called. For example "local" with exactly 10 items
                // falls through to onLoadError(0).
                if (datas.size()==0 && listArticles.size()>10) {
                    listener.onLoadError("headline".equals(mChannelId) ? R.string.no_headlines : R.string.no_more_info);
                    return;
                }
                if(TextUtils.equals("local", mChannelId)&&datas.size()==0 && listArticles.size()<10){
                    listener.onLoadFinish();
                    return;
                }
                if (datas.size() == 0) {
                    listener.onLoadError(0);
                    return;
                }
                // New items go to the end of listArticles, then newDatas is rebuilt with headline
                // and footer and diffed against the copy.
                listener.onLoadSuccess();
                oldDatas.clear();
                oldDatas.addAll(newDatas);
                newDatas.clear();
                listArticles.addAll(datas);
                addMoveItem(listArticles);
                newDatas.addAll(listArticles);
                addStableItem(newDatas);
                addCommonItem(newDatas);
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                        new ChannelDiffCallback(oldDatas, newDatas));
                diffResult.dispatchUpdatesTo(adapter);
            }

            @Override
            public void onFailure(Throwable e) {
                AnalyticsReporter.logEvent("news_pull_up_failure");
                loadingFlag = true;
                // A refused connection shows the no-internet toast and the empty state; every
                // other failure offers a retry.
                if(e instanceof ConnectException) {
                    view.showToast(R.string.no_internet);
                    listener.onLoadEmpty();
                }else {
                    listener.onLoadRetry();
                }
            }
        });
    }

    /**
     * Rebuilds newDatas from listArticles without new content: copy the current rows, re-add the
     * extra items, headline and footer, then dispatch only the differences. getHeadlines calls it
     * after the headline changes.
     */
    protected void notifyDataChange() {
        oldDatas.clear();
        oldDatas.addAll(newDatas);
        newDatas.clear();
        addMoveItem(listArticles);
        newDatas.addAll(listArticles);
        addStableItem(newDatas);
        addCommonItem(newDatas);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new ChannelDiffCallback(oldDatas, newDatas));
        diffResult.dispatchUpdatesTo(adapter);
    }

    /**
     * 子类可覆盖，向列表中添加额外条目
     */
    protected void addMoveItem(List<BaseData> datas) {

    }

    @Override
    public void setClicked(String id, boolean clicked) {

    }

    /**
     * Returns true here; refresh and addStableItem both check it, so an override returning false
     * drops both the headline fetch and the headline row.
     */
    public boolean showHeadline() {
        return true;
    }

    /**
     * Empty hook; refresh calls it instead of view.showEmpty when the "local" channel ends up with
     * no items.
     */
    protected void localNewsEmpty() {

    }

    /**
     * Putting the headline at index 0 shifts every content row by one in newDatas compared with
     * listArticles.
     */
    public void addStableItem(List<BaseData> datas) {
        if (showHeadline() && headlineBean != null) {
            datas.add(0, headlineBean);
        }
    }

    /**
     * Delegates to the view's autoRefresh and leaves the refresh flow to the view.
     */
    @Override
    public void midRefresh() {
        view.autoRefresh();
    }

    /**
     * Moves the single marker to just after the fresh items. With 12 fresh items prepended and 40
     * items in all, the old marker is removed and the new one lands at index 12, directly after
     * those 12. No fresh items, or 10 or fewer items left after the removal, means no marker.
     */
    protected void addMidRefresh(int realCount) {
        if(realCount ==0){
            return;
        }
        listArticles.remove(midRefreshData);
        if(listArticles.size()>10){
            listArticles.add(realCount, midRefreshData);
        }
    }

    /**
     * Appends a single LoadingMoreData footer and skips it when the last item already is one, so
     * repeated calls never add a second footer; an empty list gets no footer.
     */
    public void addCommonItem(List<BaseData> datas) {
        if (datas.size() > 0) {
            BaseData lastData = datas.get(datas.size() - 1);
            if (lastData instanceof LoadingMoreData) {
                return;
            } else {
                datas.add(new LoadingMoreData());
            }
        }
    }

    /**
     * Counts the headline row and the footer as well as the content items.
     */
    @Override
    public int getItemCount() {
        return newDatas.size();
    }

    public void setLocalCityChange(boolean b){
        isLocalCityChange = b;
    }

    @Override
    public void bindAdapter(RecyclerView.Adapter<ArticleViewHolder2> adapter) {
        this.adapter = adapter;
    }

    /**
     * Runs synchronously on the calling thread, since the Observable has no scheduler, and then
     * refreshes one row. The scan emits the index of the first ListArticle whose getId equals id;
     * when nothing matches it emits newDatas.size(), one past the last row. Errors go to the empty
     * error consumer and are dropped.
     */
    @SuppressLint("CheckResult")
    @Override
    public void updateCommentNum(final String id, final int commentNum) {
        io.reactivex.Observable.<Integer>create(emitter -> {
            for (int i = 0; i < newDatas.size(); i++) {
                // A type-6 item whose first video has this id takes commentNum and that video's
                // id.
                if(newDatas.get(i).getType() == 6) {
                    ListArticle tempArticle = (ListArticle) newDatas.get(i);
                    if (tempArticle.videos != null && tempArticle.videos.size() > 0
                            && TextUtils.equals(id, tempArticle.videos.get(0).id)) {
                        ListVideo listVideo = tempArticle.videos.get(0);
                        listVideo.commentNum = commentNum;
                        tempArticle.id = listVideo.id;
                        tempArticle.commentNum = (int) listVideo.commentNum;
                    }
                }
                if (id.equals(newDatas.get(i).getId())
                        && newDatas.get(i) instanceof ListArticle) {
                    ListArticle listArticle = ((ListArticle) newDatas.get(i));
                    listArticle.commentNum = commentNum;
                    emitter.onNext(i);
                    emitter.onComplete();
                    return;
                }
            }
            emitter.onNext(newDatas.size());
            emitter.onComplete();
        }).subscribe(integer -> adapter.notifyItemChanged(integer), throwable -> {

        });
    }

    /**
     * Removes the first item in listArticles whose id equals pid, plus the related-news group
     * (type -6) directly after it if there is one, from both lists, then diffs against the copy
     * taken first. Runs synchronously, as no scheduler is set; an unknown pid leaves the lists
     * unchanged and the diff is empty.
     */
    @Override
    @SuppressLint("CheckResult")
    public void deleteItem(final String pid) {
        io.reactivex.Observable.<Integer>create(emitter -> {
            oldDatas.clear();
            oldDatas.addAll(newDatas);
            Iterator<BaseData> it = listArticles.iterator();
            while (it.hasNext()) {
                BaseData data = it.next();
                if (data.getId().equals(pid)) {
                    it.remove();
                    newDatas.remove(data);
                    // Removing through the iterator keeps it valid, so it.next() here reads the
                    // item that followed the deleted one.
                    if (it.hasNext()) {
                        BaseData next = it.next();
                        if (next.getType() == -6) {
                            it.remove();
                            newDatas.remove(next);
                        }
                    }
                    break;
                }
            }
            emitter.onNext(1);
            emitter.onComplete();
        }).subscribe(integer -> {
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                    new ChannelDiffCallback(oldDatas, newDatas));
            diffResult.dispatchUpdatesTo(adapter);
        }, throwable -> {

        });
    }

    /**
     * Scrolls to the opened article and, when isShowRelatedNews is set, fetches recommendations to
     * insert as a related-news group right after it. Nothing is fetched when the article is not in
     * listArticles or already has a type -6 group after it.
     */
    @Override
    public void onOpenNewsDetails(final ListArticle article) {
        RemoteConfigManager.isFeatureDisabled();
        int position = newDatas.indexOf(article);
        view.scrollToPosition(position);

        if (false == article.isShowRelatedNews) {
            //不是推荐新闻
            return;
        }

        int index = listArticles.indexOf(article);
        if (index == -1) {
            //没有找到该新闻
            return;
        } else {
            //找到了该新闻
            if (index != listArticles.size() - 1) {
                //该新闻不在最后
                if (listArticles.get(index + 1).getType() == -6) {
                    //下一个已经是相关新闻
                    return;
                }
            }
        }

        model.getRecommendArticleList(article.getId(), new FollowListContract.DataCallback() {
            @Override
            public void onGetData(Object data) {
                List datas = (List) data;
                // The checks are repeated on the answer because the list may have changed while
                // the request was running, for example after a refresh or a delete.
                if (false == article.isShowRelatedNews) {
                    //不是推荐新闻
                    return;
                }

                // Fewer than 3 recommendations are dropped and more than 8 are cut: 11
                // recommendations become the first 8.
                if (datas.size() < 3) {
                    //推荐太少
                    return;
                }
                if (datas.size() > 8) {
                    datas = datas.subList(0, 8);
                }

                int index = listArticles.indexOf(article);
                if (index == -1) {
                    return;
                }
                if (index != listArticles.size() - 1 && listArticles.get(index + 1).getType() == -6) {
                    //下一个已经是相关新闻
                    return;
                }

                ArticleListData relatedData = new ArticleListData();
                relatedData.items = datas;

                index = listArticles.indexOf(article);
                listArticles.add(index + 1, relatedData);

                oldDatas.clear();
                oldDatas.addAll(newDatas);
                // The insert position in newDatas is looked up separately because the headline row
                // shifts it: an article at listArticles index 4 sits at newDatas index 5 when a
                // headline is shown.
                int oldIndex = newDatas.indexOf(article);
                newDatas.add(oldIndex + 1, relatedData);

                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                        new ChannelDiffCallback(oldDatas, newDatas));
                diffResult.dispatchUpdatesTo(adapter);
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    /**
     * Marks every related-news group (type -6, an ArticleListData) as not enabled; no row is
     * refreshed here.
     */
    @Override
    public void setRelatedUnableDelete() {
        for (BaseData baseData : listArticles) {
            if (baseData.getType() == -6) {
                ((ArticleListData)baseData).enabled = false;
            }
        }
    }

    /**
     * Finds the first type -9 item whose footballMatch has matchId, sets its subscription state
     * and refreshes that row. The scan stops at that item even when the state already matches, and
     * then no refresh happens.
     */
    @Override
    public void allNotifyMatchSubscribed(boolean isSubscribe, String matchId) {
        for (BaseData listBean : listArticles) {
            if (-9 == listBean.getType()) {
                ListArticle article = (ListArticle) listBean;
                Match match = article.footballMatch;
                if (match == null || !match.getMatchId().equals(matchId)) {
                    continue;
                }
                boolean tempSub = match.isSubscribe();
                if (tempSub == isSubscribe) {
                    break;
                }
                match.setSubscribe(isSubscribe);
                adapter.notifyItemChanged(newDatas.indexOf(listBean));
                break;
            }
        }
    }

    /**
     * Looks only at ListArticle items with showStyle 200 and a video list, and moves the like
     * count of the first video with videoId one up or down, refreshing its row with the "update"
     * payload. The row position is taken from newDatas, since listArticles indexes lack the
     * headline offset.
     */
    @Override
    public void vskitUpdateLike(String videoId, boolean isLike) {
        for (BaseData listBean : listArticles) {
            if (!(listBean instanceof ListArticle)) {
                continue;
            }
            ListArticle article = (ListArticle) listBean;
            if (article.showStyle != 200) {
                continue;
            }
            if (article.videos == null) {
                continue;
            }
            for (ListVideo video : article.videos) {
                if (TextUtils.equals(videoId, video.id)) {
                    if(isLike) {
                        video.likeNum+=1;
                    } else {
                        video.likeNum-=1;
                    }
                    adapter.notifyItemChanged(newDatas.indexOf(listBean), "update");
                    return;
                }
            }
        }
    }

    /**
     * Same search as vskitUpdateLike, but it sets the count directly, narrowing the long to int,
     * and refreshes no row.
     */
    @Override
    public void vskitUpdateCommnet(String videoId, long commentNum) {
        for (BaseData listBean : listArticles) {
            if (!(listBean instanceof ListArticle)) {
                continue;
            }
            ListArticle article = (ListArticle) listBean;
            if (article.showStyle != 200) {
                continue;
            }
            if (article.videos == null) {
                continue;
            }
            for (ListVideo video : article.videos) {
                if (TextUtils.equals(videoId, video.id)) {
                    video.commentNum = (int) commentNum;
                    return;
                }
            }
        }
    }

    /**
     * Same search; each call adds one view and marks the video played, then refreshes the row with
     * the "update" payload.
     */
    @Override
    public void vskitUpdateViewNum(String videoId) {
        for (BaseData listBean : listArticles) {
            if (!(listBean instanceof ListArticle)) {
                continue;
            }
            ListArticle article = (ListArticle) listBean;
            if (article.showStyle != 200) {
                continue;
            }
            if (article.videos == null) {
                continue;
            }
            for (ListVideo video : article.videos) {
                if (TextUtils.equals(videoId, video.id)) {
                    video.viewNum+=1;
                    video.isPlayed = true;
                    adapter.notifyItemChanged(newDatas.indexOf(listBean), "update");
                    return;
                }
            }
        }
    }

    /**
     * Same search; the share count grows only on the first share of a video, since isShare returns
     * early on later ones, and no row is refreshed.
     */
    @Override
    public void vskitUpdateShare(String videoId, long shareNum) {
        for (BaseData listBean : listArticles) {
            if (!(listBean instanceof ListArticle)) {
                continue;
            }
            ListArticle article = (ListArticle) listBean;
            if (article.showStyle != 200) {
                continue;
            }
            if (article.videos == null) {
                continue;
            }
            for (ListVideo video : article.videos) {
                if (TextUtils.equals(videoId, video.id)) {
                    if(video.isShare){
                        return;
                    }
                    video.shareNum+=1;
                    video.isShare = true;
                    return;
                }
            }
        }
    }

    /**
     * Scans newDatas in adapter order and updates the first hit: an item of type 7, 10, 11, 15 or
     * 16 whose own id matches, or a type 6 item whose first video matches. The count moves by one,
     * the like flag becomes "1" or "0", and the row gets the "like" payload.
     */
    @Override
    public void articleUpdateLike(String articleId, boolean like){
        for (int i = 0; i < newDatas.size(); i++) {
            BaseData data = newDatas.get(i);
            if(data instanceof ListArticle){
                ListArticle news = (ListArticle) data;
                if ((news.getType() == 7 || news.getType() == 15
                        || news.getType() == 11 || news.getType() == 16
                        || news.getType() == 10) && TextUtils.equals(articleId, news.id)) {
                    if(like){
                        news.likeNum++;
                    }else {
                        news.likeNum--;
                    }
                    news.like = like?"1":"0";
                    adapter.notifyItemChanged(i, "like");
                    return;
                } else if(news.getType() == 6 && news.videos != null && news.videos.size() > 0) {
                    ListVideo video = news.videos.get(0);
                    if (TextUtils.equals(articleId, video.id)) {
                        if(like){
                            video.likeNum += 1;
                        }else {
                            video.likeNum -= 1;
                        }
                        video.like = like?"1":"0";
                        adapter.notifyItemChanged(i, "like");
                        return;
                    }
                }
            }
        }

    }

    /**
     * Adds one comment to the first ListArticle whose topicId equals id and refreshes it with the
     * "comment" payload.
     */
    @Override
    public void updateCommentNumTopicId(String id) {
        for (int i = 0; i < newDatas.size(); i++) {
            BaseData data = newDatas.get(i);
            if(data instanceof ListArticle) {
                ListArticle news = (ListArticle) data;
                if (TextUtils.equals(id, news.topicId)) {
                    news.commentNum ++;
                    adapter.notifyItemChanged(i, "comment");
                    return;
                }
            }
        }
    }

    /**
     * Counts a share once per item: the first ListArticle with this id that is not yet shared is
     * marked and incremented; an already shared item is skipped and the scan goes on to later
     * rows.
     */
    @Override
    public void updateShare(String articleId) {
        for (int i = 0; i < newDatas.size(); i++) {
            BaseData data = newDatas.get(i);
            if(data instanceof ListArticle) {
                ListArticle news = (ListArticle) data;
                if(TextUtils.equals(articleId, news.id)&&!news.isShare){
                    news.isShare = true;
                    news.shareNum++;
                    adapter.notifyItemChanged(i, "share");
                    return;
                }
            }

        }
    }


    /**
     * Works like articleUpdateLike but matches on topicId for any item type; only the first match
     * changes.
     */
    @Override
    public void articleUpdateLikeTopicId(String topicId, boolean like) {
        for (int i = 0; i < newDatas.size(); i++) {
            BaseData data = newDatas.get(i);
            if(data instanceof ListArticle){
                ListArticle news = (ListArticle) data;
                if (TextUtils.equals(topicId, news.topicId)) {
                    if(like){
                        news.likeNum++;
                    }else {
                        news.likeNum--;
                    }
                    news.like = like?"1":"0";
                    adapter.notifyItemChanged(i, "like");
                    return;
                }
            }

        }
    }

    /**
     * Shares count once per item through isShare. The direct-id branch stops at its first hit,
     * while the type 6 branch keeps scanning, so every type 6 item whose first video matches and
     * is not yet shared is updated.
     */
    @Override
    public void articleUpdateShare(String articleId) {
        for (int i = 0; i < newDatas.size(); i++) {
            BaseData data = newDatas.get(i);
            if(data instanceof ListArticle) {
                ListArticle news = (ListArticle) data;
                if ((news.getType() == 7
                        || news.getType() == 11
                        || news.getType() == 15
                        || news.getType() == 16
                        || news.getType() == 10) && TextUtils.equals(articleId, news.id)&&!news.isShare) {
                    news.shareNum++;
                    news.isShare = true;
                    adapter.notifyItemChanged(i, "share");
                    return;
                } else if(news.getType() == 6 && news.videos != null && news.videos.size() > 0) {
                    ListVideo video = news.videos.get(0);
                    if (TextUtils.equals(articleId, video.id)&&!video.isShare) {
                        video.shareNum += 1;
                        video.isShare = true;
                        adapter.notifyItemChanged(i, "share");
                    }
                }

            }
        }
    }

    /**
     * There is no early return, so every row by this author is updated: the publisher for types 7,
     * 10, 15 and 16, the first video's publisher for type 6, and the vote's publisher for type
     * 6000, each refreshed with the "follow" payload.
     */
    @Override
    public void notifyAuthorFollow(String authorId, boolean followStatus) {
        for (int i = 0; i < newDatas.size(); i++) {
            BaseData data = newDatas.get(i);
            if(data instanceof ListArticle){
                ListArticle news = (ListArticle) data;
                if ((news.getType() == 7
                        || news.getType() == 15
                        || news.getType() == 16
                        || news.getType() == 10) &&
                        news.publisher!=null&& TextUtils.equals(news.publisher.authorId, authorId)) {
                    news.publisher.isFollow = followStatus;
                    adapter.notifyItemChanged(i, "follow");
                }else  if(news.getType() == 6 && news.videos != null && news.videos.size() > 0) {
                    ListVideo video = news.videos.get(0);
                    if(video.publisher!=null&&TextUtils.equals(video.publisher.authorId, authorId)){
                        video.publisher.isFollow = followStatus;
                        adapter.notifyItemChanged(i, "follow");
                    }

                }else if(news.getType() == 6000 && news.voteVO != null) {
                    if(news.voteVO.getPublisher()!=null&&TextUtils.equals( news.voteVO.getPublisher().authorId, authorId)){
                        news.voteVO.getPublisher().isFollow = followStatus;
                        adapter.notifyItemChanged(i, "follow");
                    }
                }
            }
        }
    }

    /**
     * The item's type code is the view type, so rows and view types stay in step as long as both
     * read newDatas.
     */
    @Override
    public int getItemViewType(int position) {
        return newDatas.get(position).getType();
    }

    /**
     * The "headline" channel yields "headlineheadline"; any other id gets the literal prefix, so
     * "local" yields "FEED_LIST_PREFIXlocal". updatePlayerPlayList compares this with the player's
     * source id.
     */
    @Override
    public String getPlayListName() {
        String headPrefixForHeadLine = TextUtils.equals("headline", mChannelId) ? "headline" : "FEED_LIST_PREFIX";
        return headPrefixForHeadLine + mChannelId;
    }

    /**
     * Collects audio articles in adapter order only on the "headline" channel; every other channel
     * counts as a feed audio list and gets an empty list. Articles inside the headline row or
     * related groups are not included.
     */
    @Override
    public List<ListArticle> getAudioArticleList() {
        List<ListArticle> articleList = new ArrayList<>();
        if(!isFeedAudioList()) {
            for (BaseData baseData : newDatas) {
                if (baseData instanceof ListArticle
                        && ((ListArticle) baseData).isAudio) {
                    articleList.add((ListArticle) baseData);
                }
            }
        }
        return articleList;
    }

    /**
     * True for every channel except "headline".
     */
    @Override
    public boolean isFeedAudioList() {
        return !TextUtils.equals(mChannelId, "headline");
    }

    /**
     * Handles the first type 6000 item for this vote: status 3 removes it from both lists and the
     * adapter, any other status refreshes the row with the VoteData as payload.
     */
    @Override
    public void updateVote(VoteData data) {
        for(int i=0;i<newDatas.size();i++){
            BaseData baseData = newDatas.get(i);
            if(baseData instanceof ListArticle){
                ListArticle listArticle = (ListArticle) baseData;
                if(listArticle.getType()==6000 && TextUtils.equals(listArticle.voteVO.getId(),data.getId())){
                    if(data.getStatus()== 3){
                        listArticles.remove(baseData);
                        newDatas.remove(baseData);
                        adapter.notifyItemRemoved(i);
                    }else {
                        adapter.notifyItemChanged(i, data);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Sets the playing flag on the article that started and clears it on the one that paused,
     * looking into plain rows, the articles of the headline row and those of related groups. A row
     * is refreshed once per matching article, so a grouped row can be notified twice.
     */
    @Override
    public void notifyPlayerChanged(String playingId, String pausedId) {
        for (int i = 0; i < newDatas.size(); i++) {
            BaseData baseData = newDatas.get(i);
            if (baseData instanceof ListArticle) {
                ListArticle listArticle = (ListArticle) baseData;
                if (TextUtils.equals(listArticle.id, playingId)) {
                    listArticle.isAudioPlaying = true;
                    notifyItemChanged(i);
                } else if (TextUtils.equals(listArticle.id, pausedId)) {
                    listArticle.isAudioPlaying = false;
                    notifyItemChanged(i);
                }
            } else if (baseData instanceof HeadlineBean) {
                HeadlineBean headlineBean = (HeadlineBean) baseData;
                if (headlineBean.headlines != null) {
                    for (ListArticle listArticle : headlineBean.headlines) {
                        if (TextUtils.equals(listArticle.id, playingId)) {
                            listArticle.isAudioPlaying = true;
                            notifyItemChanged(i);
                        } else if (TextUtils.equals(listArticle.id, pausedId)) {
                            listArticle.isAudioPlaying = false;
                            notifyItemChanged(i);
                        }
                    }
                }
            } else if (baseData instanceof ArticleListData) {
                ArticleListData articleListData = (ArticleListData) baseData;
                if (articleListData.items != null) {
                    for (ListArticle listArticle : articleListData.items) {
                        if (TextUtils.equals(listArticle.id, playingId)) {
                            listArticle.isAudioPlaying = true;
                            notifyItemChanged(i);
                        } else if (TextUtils.equals(listArticle.id, pausedId)) {
                            listArticle.isAudioPlaying = false;
                            notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends audio items to the player only when it exists, the data is non-empty, the player is
     * playing this channel's playlist and the channel is "headline" (isFeedAudioList false). After
     * a refresh (checkAutoPlay true) the whole current audio list goes with auto play; after
     * loadMore only the audio items of the new page are sent.
     */
    public void updatePlayerPlayList(List<ListArticle> datas,boolean checkAutoPlay) {
        ListeningPlayer player = PlayerServiceManager.getInstance().player;
        if (player == null || datas == null || datas.isEmpty()) {
            return;
        }
        if (TextUtils.equals(getPlayListName(), player.getSourceId())) {//如果正在播放当前频道的音频列表
            if (isFeedAudioList()) return;
            if (datas.size() > 0) {
                List<ListArticle> updateAudioList = new ArrayList<>();
                if (checkAutoPlay) {//需要自动播放
                    updateAudioList.addAll(getAudioArticleList());
                } else {//非自动播放情况下，过滤掉数据中的非音频新闻
                    for (ListArticle listArticle : datas) {
                        if (listArticle.isAudio) {//过滤真正的音频新闻
                            updateAudioList.add(listArticle);
                        }
                    }
                }
                player.updatePlaylist(getPlayListName(),updateAudioList,checkAutoPlay);
            }

        }
    }

}
