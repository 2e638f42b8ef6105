/*
 * Shows a paged list of football matches, either a general feed for a follow id or the user's
 * subscribed matches, depending on the title argument. observerable fetches a page, turns a
 * bizCode other than 10000 into an error and yields a list of Match, and loadData's observer
 * merges it into the shared matches list that both the adapter and the group header decoration
 * read. Refresh, pull-down history and load-more differ only in the cursor and mode number they
 * send. A bus subscription held from attach to detach keeps subscribe flags and the subscribed
 * count in step, and a changed flag triggers a reload when the subscribed tab is shown again.
 */
package com.fentedex.news.football.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.common.util.DensityUtils;
import com.fentedex.common.mvpbase.LazyBaseFragment;
import com.fentedex.news.base2.MatchHolder;
import com.fentedex.news.football.adapter.MatchListLoadAdapter;
import com.fentedex.news.football.data.Match;
import com.fentedex.news.football.net.FootballApiService;
import com.fentedex.news.football.widget.NewsHeader;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.util2.SubscribeOnTransformer;
import com.fentedex.news.util2.RxTransformers;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.widget.decoration.GroupDecoration;
import com.fentedex.news.widget.decoration.callback.DecorationCallback;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.transsnet.news.more.common.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so the fragment itself can be posted as the delayed task that hides the
 * first-run hint.
 */
public class MatchFragment extends LazyBaseFragment implements Runnable {

    /**
     * Preference key that stays true (its default) until the hint has been dismissed once, by tap
     * or by timeout.
     */
    private static final String MATCH_FIRST = "MATCH_FIRST";
    private static final String TITLE = "title";
    private static final String FOLLOW_ID = "FOLLOW_ID";
    /**
     * Only these two title values are checked; any other title gets 0 as its empty-text id and
     * uses the non-subscribed request.
     */
    public static final String TITLE_MATCHES = "Matches";
    public static final String TITLE_SUBSCRIBED = "Subscribed";

    private SmartRefreshLayout mRefresh;
    private RecyclerView mList;

    private LinearLayout mLlHint;
    private View click;


    private MatchListLoadAdapter mAdapter;
    private String title;
    private String followId;

    /**
     * Backing list shared by the adapter and the decoration; besides real matches it may end with
     * the loading or nomore sentinel item.
     */
    private ArrayList<Match> matches = new ArrayList<>();
    /**
     * A new instance is made on each loadData() call, so this stays null until the first load.
     */
    private Match loading;//正在加载中
    /**
     * End-of-data footer; once it is in the list, the loading footer is no longer re-added.
     */
    private Match nomore = new Match();//没有更多数据

    private LoadService loadService;

    private CompositeDisposable mCompositeDisposable;

    /**
     * Subscribed total taken from the last querySubscribe response and moved by one on each bus
     * event while a listener is attached.
     */
    private int count;
    /**
     * Set on attach only if the host activity implements the interface, and cleared on detach.
     */
    private SubscribedNumListener subscribedNumListener;

    public static MatchFragment newInstance(String title) {
        MatchFragment matchFragment = new MatchFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        matchFragment.setArguments(bundle);
        return matchFragment;
    }

    /**
     * followId becomes the first argument of the matches request on the non-subscribed tab, and
     * the value Recommend enables the first-run hint.
     */
    public static MatchFragment newInstance(String title, String followId) {
        MatchFragment matchFragment = new MatchFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(FOLLOW_ID, followId);
        matchFragment.setArguments(bundle);
        return matchFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            title = getArguments().getString(TITLE);
            followId = getArguments().getString(FOLLOW_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_matchbean_list, container, false);
        int stringId = 0;
        // Empty-page text is chosen per tab; any other title leaves stringId at 0.
        if (title.equals(TITLE_SUBSCRIBED)) {
            stringId = R.string.empty_subscribed;
        } else if (title.equals(TITLE_MATCHES)) {
            stringId = R.string.empty_matches;
        }
        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new EmptyCallback(0, stringId))
                .addCallback(new ErrorCallback());
        // The loading page shows first and stays until loadData's observer calls showSuccess or
        // switches to another page.
        builder.defaultCallback = LoadingCallback.class;
        loadService = builder.build()
                .register(view, (LoadCallback.OnReloadListener) v -> {
                    loadService.showCallback(LoadingCallback.class);
                    refresh();
                });

        return loadService.rootView;
    }

   @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
       // Only the subscribed tab starts loading here.
       if (title.equals(TITLE_SUBSCRIBED)) {
           loadData();
       }
    }


    @Override
    protected void loadData() {
        // Both sentinels get fixed match ids of their own before the first-page refresh.
        loading = new Match();
        nomore.setMatchId("no_more_data");
        loading.setMatchId("loading_type");
        refresh();
    }

    @Override
    protected void initView(View view) {

        mRefresh = view.findViewById(R.id.refresh);
        mList = view.findViewById(R.id.list);
        mLlHint = view.findViewById(R.id.ll_hint);
        click = view.findViewById(R.id.v_tint);

        // The hint appears only on the Matches tab with the Recommend follow id while MATCH_FIRST
        // is still true; a tap or the 5-second timer sets it false so later views skip the hint.
        boolean mainPrefs = SharedPrefsProvider.getMainPrefs().getBoolean(MATCH_FIRST, true);
        if (MatchFragment.TITLE_MATCHES.equals(title) && followId.equals("Recommend") && mainPrefs) {
            //  MATCH fragment
            mLlHint.setVisibility(View.VISIBLE);
            click.setVisibility(View.VISIBLE);
            ThreadUtils.postToMainDelayed(this, 5000);
            click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLlHint.setVisibility(View.GONE);
                    click.setVisibility(View.GONE);
                    click.setOnClickListener(null);
                    SharedPrefsProvider.getMainPrefs().edit().putBoolean(MATCH_FIRST, false).apply();
                    // The hint is already gone, so the pending timer is cancelled.
                    ThreadUtils.removeFromMain(MatchFragment.this);
                }
            });
        }

        initRefresh();
        // The adapter holds the same matches list, so every change below is followed by a notify
        // call; this::loadMore is handed to it as a callback.
        mAdapter = new MatchListLoadAdapter(this,
                TITLE_SUBSCRIBED.equals(title) ? "subscribed_page" : "matches_page", matches, this::loadMore);
        GroupDecoration groupDecoration = getGroupDecoration(getContext());
        mList.addItemDecoration(groupDecoration);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mList.setAdapter(mAdapter);
    }

    private GroupDecoration getGroupDecoration(Context context) {
        return GroupDecoration.Builder.create(new DecorationCallback() {
            @Override
            public String getGroupTag(int position) {
                // An empty tag is returned when the list is empty, so get() is never called on an
                // empty list.
                if (matches.isEmpty()) {
                    return "";
                }
                return matches.get(position).getGroupTime();
            }

            @Override
            public View getGroupView(int position) {

                // A new header view is inflated for each request and labelled with that row's
                // formatted date.
                TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_h2h_header, null, false);
                if (!matches.isEmpty()) {
                    view.setText(matches.get(position).getGroupTime());
                }
                return view;
            }
        }).setPaddingLeft(DensityUtils.dp(context, 24))
                .setPaddingRight(DensityUtils.dp(context, 16))
                .setPaddingTop(DensityUtils.dp(context, 16))
                .setBackgroundColor(getResources().getColor(R.color.pale_grey))
                .setDividerHeight(DensityUtils.dp(context, 1))
                .build().decoration;

    }

    // 提示显示 5 秒后自动隐藏
    @Override
    public void run() {
        // Same steps as the tap handler, except the timer needs no removal because this is the
        // timer.
        if (mLlHint != null) {
            mLlHint.setVisibility(View.GONE);
            click.setVisibility(View.GONE);
            click.setOnClickListener(null);
            SharedPrefsProvider.getMainPrefs().edit().putBoolean(MATCH_FIRST, false).apply();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending hint timer so run() is not called after the fragment is destroyed.
        ThreadUtils.removeFromMain(this);
    }

    private void initRefresh() {
        mRefresh.setEnableRefresh(true);
        // Swipe load-more is disabled; loadMore is reached through the adapter callback.
        mRefresh.setEnableLoadMore(false);
        NewsHeader header = new NewsHeader(getContext());
        if (MatchFragment.TITLE_MATCHES.equals(title)) {
            header.setLoadingText(getResources().getString(R.string.loading_more));
        } else {
            header.setLoadingText(getResources().getString(R.string.refresh));
        }
        mRefresh.setRefreshHeader(header);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // On Matches, pulling down fetches in mode 1 from the first item's index and puts
                // the results in front; other titles reload from the start.
                if (title.equals(TITLE_MATCHES)) {
                    loadHistory();
                } else {
                    refresh();
                }
            }
        });
        mRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                MatchFragment.this.loadMore();
            }
        });
    }

    private void loadHistory() {
        // if empty set "first"
        // if not empty set first item info.
        String matchIndex = matches.isEmpty() ? "first" : matches.get(0).getMatchIndex();
        loadData("loadHistory", matchIndex, 1);
    }

    //加载更多
    private void loadMore() {
        // Skips the loading footer to reach the last real item: with [A, B, C, loading] it reads C
        // at size-2, with [A, B, C] it reads C at size-1.
        String matchIndex = matches.isEmpty() ? "first" : matches.contains(loading) ?
                matches.get(matches.size() - 2).getMatchIndex() : matches.get(matches.size() - 1).getMatchIndex();
        loadData("loadMore", matchIndex, 0);
    }

    //刷新
    private void refresh() {
        // A subscribed refresh empties the list before fetching; mAdapter may not exist yet, hence
        // the null check.
        if (title.equals(TITLE_SUBSCRIBED)) {
            matches.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        // Mode 2 with the "first" cursor replaces the whole list when the response is not empty.
        loadData("refresh", "first", 2);
    }

    /**
     * existing is the mode number sent to the server (2 refresh, 1 history, 0 load-more); action
     * is read only when a response is empty.
     */
    private void loadData(String action, String matchIndex, int existing) {
        observerable(matchIndex, existing).subscribe(new Observer<List<Match>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<Match> data) {
                if (data.isEmpty()) {//没有数据了
                    mRefresh.finishRefresh(false);//关闭加载更多
                    // With no rows the empty page shows; with rows, only loadMore swaps the
                    // loading footer for nomore, and empty history or refresh results change
                    // nothing.
                    if (matches.isEmpty()) {
                        loadService.showCallback(EmptyCallback.class);
                    } else {
                        if ("loadMore".equals(action)) {
                            //加载更多，别的忽略，不处理。
                            matches.remove(loading);
                            matches.add(nomore);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
                //有数据更新成功的操作
                for (Match match : data) {
                    // startTime is parsed as a long and formatted twice: a dated label used as the
                    // group header and an hour-minute string for the row.
                    String startTime = match.getStartTime();
                    match.setGroupTime(TextFormatter.formatDateWithOrdinal(Long.parseLong(startTime)));
                    match.setStartTimestr(TextFormatter.formatHourMinute(Long.parseLong(startTime)));
                }
                // A "first" cursor means a full reload, so old rows and sentinels are dropped
                // before adding.
                if ("first".equals(matchIndex)) {
                    matches.clear();
                }
                // History results go to the front. Example: [C, D, E, F, G, H] plus [A, B] gives
                // eight items, which is over six, so loading is appended and announced at index 7
                // after the range 0 to 1.
                if (existing == 1 && title.equals(TITLE_MATCHES)) {
                    boolean hadLoading = matches.contains(loading);
                    matches.addAll(0, data);
                    // Above six items and before nomore appears, loading is moved to the end;
                    // removing it first keeps only one copy.
                    if (matches.size() > 6 && !matches.contains(nomore)) {
                        matches.remove(loading);
                        matches.add(loading);
                    }
                    // Only the prepended range and a newly added footer are announced, so
                    // existing rows keep their positions.
                    mAdapter.notifyItemRangeInserted(0, data.size());
                    if (!hadLoading && matches.contains(loading)) {
                        mAdapter.notifyItemInserted(matches.size() - 1);
                    }
                } else {
                    // Other modes append and then redraw the whole list.
                    matches.addAll(data);
                    if (matches.size() > 6 && !matches.contains(nomore)) {
                        matches.remove(loading);
                        matches.add(loading);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                loadService.showSuccess();
                mRefresh.finishRefresh(true);//有数据，打开加载更多
            }

            @Override
            public void onError(Throwable e) {
                // A failure keeps existing rows visible; only an empty list falls back to the
                // error page, whose retry reruns refresh.
                mRefresh.finishRefresh(false);
                if (matches.isEmpty()) {
                    loadService.showCallback(ErrorCallback.class);
                } else {
                    loadService.showSuccess();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * loadMode is sent only with the matches request; the subscribed request sends just the cursor
     * and 10.
     */
    private Observable<List<Match>> observerable(String matchIndex, int loadMode) {
        if (title.equals(TITLE_SUBSCRIBED)) {
            return ApiFactory.createService(FootballApiService.class)
                        .querySubscribe(matchIndex, 10)
                                     .compose(RxTransformers.ioToMainTransformer())
                                     .doOnNext(response -> {
                                         // Throwing inside doOnNext makes RxJava deliver the
                                         // exception to the observer's onError.
                                         if(response.bizCode != 10000) {
                                             throw new RuntimeException("bizCode err");
                                         } else {
                                             // The count is pushed to the listener before the
                                             // matches list is extracted from the response.
                                             count = response.data.getCount();
                                             if (subscribedNumListener != null) {
                                                 subscribedNumListener.onSubscribedNumChanged(count);
                                             }
                                         }
                                     })
                                     .map(response -> response.data.getMatches());
        } else {
            return ApiFactory.createService(FootballApiService.class)
                                     .matches(followId, matchIndex, loadMode, 10)
                                     .compose(RxTransformers.ioToMainTransformer())
                                     .doOnNext(response -> {
                                         if(response.bizCode != 10000) {
                                             throw new RuntimeException("bizCode err");
                                         }
                                     })
                                     .map(response -> response.data);
        }
    }

    /**
     * Created lazily because onDetach nulls it; a disposed CompositeDisposable disposes anything
     * added later at once, so an attach after a detach needs a new one.
     */
    public void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    public void dispose() {
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }

    public interface SubscribedNumListener {
        void onSubscribedNumChanged(int subscribeNum);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The bus subscription is added on every attach and is released on detach.
        registerMReceiver();
        final FragmentActivity activity = getActivity();
        // Only a host activity implementing SubscribedNumListener gets count updates.
        if(activity instanceof SubscribedNumListener) {
            subscribedNumListener = (SubscribedNumListener)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity();
        subscribedNumListener = null;
        // Disposing ends the bus subscription; nulling lets the next attach build a fresh
        // container.
        dispose();
        mCompositeDisposable = null;
    }

    /**
     * Set by any bus event and cleared once the subscribed tab reloads on becoming visible.
     */
    private boolean changed;

    private void registerMReceiver() {
        addDisposable(RxBus.SingletonHolder.getInstance().toObservable(MatchHolder.class)
                .compose(RxTransformers.defaultTransformer())
                .subscribe(matchHolder -> {
                    changed = true;
                    String matchId = matchHolder.match.getMatchId();
                    if (matchHolder.enabled) {
                        // Every row with the event's match id changes its flag, and the adapter is
                        // redrawn once per row found.
                        for (Match match : matches) {
                            if (match.getMatchId().equals(matchId)) {
                                match.setSubscribe(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        if (title.equals(TITLE_SUBSCRIBED)) {
                            if (subscribedNumListener != null) {
                                // count moves only while a listener is attached; otherwise it
                                // stays until the next subscribed response resets it.
                                count++;
                                subscribedNumListener.onSubscribedNumChanged(count);
                            }
                        }
                    } else {
                        for (Match match : matches) {
                            if (match.getMatchId().equals(matchId)) {
                                match.setSubscribe(false);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        if (title.equals(TITLE_SUBSCRIBED)) {
                            if (subscribedNumListener != null) {
                                count--;
                                subscribedNumListener.onSubscribedNumChanged(count);
                            }
                        }
                    }
                }));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The subscribed tab reloads on being shown only after some bus event; the matches tab
            // only updates rows in place.
            if (TITLE_SUBSCRIBED.equals(title) && changed) {
                loadService.showCallback(LoadingCallback.class);
                refresh();
                changed = false;
            }
        }
    }
}
