/*
 * Lists a league's or a team's fixtures, fetched from the football API ten at a time and shown
 * under date headers. loadData reports one analytics event per instance, prepares two sentinel
 * footer rows and calls refresh, which replaces the list with the first page. A pull-down calls
 * loadHistory, which prepends earlier matches anchored on the first row. loadMore, handed to the
 * adapter as a callback, appends later matches anchored on the last real match. Each request runs
 * through the io-to-main transformer, treats any business code other than 10000 as an error, fills
 * each match's date and time strings, and delivers either the whole page or an error to one
 * callback. All three update dataList, which the adapter and the header decoration both read.
 */
package com.fentedex.news.football.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.common.mvpbase.LazyBaseFragment;
import com.fentedex.common.util.DensityUtils;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.base2.MatchHolder;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.football.adapter.MatchListAdapter;
import com.fentedex.news.football.data.Match;
import com.fentedex.news.football.net.FootballApiService;
import com.fentedex.news.football.widget.NewsHeader;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.util2.FragmentUtils;
import com.fentedex.news.util2.RxTransformers;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.SubscribeOnTransformer;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.widget.decoration.GroupDecoration;
import com.fentedex.news.widget.decoration.callback.DecorationCallback;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.widget.loadstate.callback.NetworkErrorCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.transsnet.news.more.common.R;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;

import java.util.ArrayList;
import java.util.List;

public class FixtureFragment extends LazyBaseFragment {

    /**
     * Selects the league or team endpoints and the referrer string. Any other value uses the team
     * endpoints but reports no analytics event.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int TYPE_LEAGUE = 1;
    @SuppressWarnings("WeakerAccess")
    public static final int TYPE_TEAM = 2;

    private static final String TYPE = "type";
    private static final String FOLLOW_ID = "FOLLOW_ID";

    /**
     * Third argument of the fixture calls: null for the first page, PARAM_TYPE_HISTORY with
     * loadHistory, and PARAM_TYPE_FUTURE with loadMore.
     */
    private static final String PARAM_TYPE_FIRST = null;
    private static final String PARAM_TYPE_HISTORY = "1";
    private static final String PARAM_TYPE_FUTURE = "2";
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private LoadService loadService;
    private int type;
    private String followId;
    /**
     * Rows read by both the adapter and the header decoration: real matches, optionally followed
     * by one footer sentinel, either loading or nomore.
     */
    private ArrayList<Match> dataList = new ArrayList<>();
    private int count;
    private MatchListAdapter mAdapter;
    /**
     * Footer sentinels, told apart by the marker ids set in loadData. loading is null until
     * loadData runs and is replaced by a new object on every call.
     */
    private Match loading;
    private Match nomore = new Match();

    public static FixtureFragment newInstance(int type, String followId) {
        FixtureFragment fixtureFragment = new FixtureFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        args.putString(FOLLOW_ID, followId);
        fixtureFragment.setArguments(args);
        return fixtureFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            followId = args.getString(FOLLOW_ID);
            type = args.getInt(TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_fixture_list, container, false);
        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new EmptyCallback(R.drawable.football, R.string.empty_matches))
                .addCallback(new ErrorCallback((byte) 0))
                .addCallback(new NetworkErrorCallback());
        builder.defaultCallback = LoadingCallback.class;
        loadService = builder.build()
                .register(inflate, (v) -> {
                    loadService.showCallback(LoadingCallback.class);
                    refresh();
                });
        return loadService.loadLayout;
    }

    @Override
    protected void loadData() {
        // Reports only on the first load of this instance. The flag stays true afterwards, so
        // later calls only reload.
        if (!isReoprt) {
            isReoprt = true;
            if (type == TYPE_LEAGUE) {
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = followId;
                builder.fromType = "fixture";
                builder.action = "03";
                builder.referrer = "league_detail";
                builder.sourceType = "3";
                AnalyticsReporter.reportEvent(builder.build());
            } else if (type == TYPE_TEAM) {
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = followId;
                builder.fromType = "fixture";
                builder.action = "03";
                builder.referrer = "team_detail";
                builder.sourceType = "3";
                AnalyticsReporter.reportEvent(builder.build());
            }
        }

        // The sentinels get their marker ids before refresh, which may append loading as a footer.
        loading = new Match();
        nomore.setMatchId("no_more_data");
        loading.setMatchId("loading_type");
        refresh();
    }

    /**
     * Builds the date header decoration: 24dp tall, 16dp side padding, pale grey background and a
     * 1dp divider. It reads dataList live, so headers follow whatever the list holds when it is
     * drawn.
     */
    private GroupDecoration getGroupDecoration(Context context) {
        GroupDecoration.Builder builder = GroupDecoration.Builder.of(new DecorationCallback() {
            @Override
            public String getHeaderText(int position) {
                // Guards against an empty list. createHeaderView has no such guard and expects a
                // valid position.
                return dataList.isEmpty() ? "" : dataList.get(position).getGroupTime();
            }

            @Override
            public View createHeaderView(int position) {
                TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout
                        .layout_h2h_header, null, false);
                textView.setText(dataList.get(position).getGroupTime());
                return textView;
            }
        });
        GroupDecoration groupDecoration = builder
                .setHeaderHeight(DensityUtils.dp2px(context, 24))
                .setPaddingLeft(DensityUtils.dp2px(context, 16))
                .setPaddingRight(DensityUtils.dp2px(context, 16))
                .setBackgroundColor(getResources().getColor(R.color.pale_grey))
                .setDividerHeight(DensityUtils.dp2px(context, 1))
                .build().decoration;
        return groupDecoration;
    }

    @Override
    protected void initView(View view) {
        smartRefreshLayout = view.findViewById(R.id.refresh);
        recyclerView = view.findViewById(R.id.list);
        initRefresh();
        //展示数据
        mAdapter = new MatchListAdapter(this, dataList, this::loadMore, type == TYPE_LEAGUE ?
                "league_detail" : "team_detail");
        final GroupDecoration groupDecoration = getGroupDecoration(getContext());
        recyclerView.addItemDecoration(groupDecoration);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
    }

    private void initRefresh() {
        smartRefreshLayout.setEnableRefresh(true);
        // Only pull-down is enabled, so the load-more listener registered below does not fire from
        // the layout.
        smartRefreshLayout.setEnableLoadMore(false);
        NewsHeader loadMoreHeader = new NewsHeader(getContext());
        loadMoreHeader.setLoadingText(getResources().getString(R.string.loading_more));
        smartRefreshLayout.setRefreshHeader(loadMoreHeader);
        // The pull-down loads older matches, load-more the later ones.
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> loadHistory());
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadMore());

    }

    @SuppressLint("CheckResult")
    private void refresh() {
        FootballApiService footballApiService = ApiFactory.createService(FootballApiService.class);
        Observable<BaseResponse<List<Match>>> service;
        if (type == TYPE_LEAGUE) {
            service = footballApiService.leagueFixture(followId, null, PARAM_TYPE_FIRST, 10);
        } else {
            service = footballApiService.teamFixture(followId, null, PARAM_TYPE_FIRST, 10);
        }
        service
                .compose(RxTransformers.ioToMainTransformer())
                .doOnNext(baseResponse -> {
                    // Any business code other than 10000 becomes an error, so the callback
                    // receives e instead of a list.
                    if (baseResponse.bizCode != 10000) {
                        throw new RuntimeException("bizCode err");
                    }
                })
                .map(baseResponse -> baseResponse.data)
                .flatMap(matches -> Observable.fromIterable(matches))
                .map(match -> {
                    // startTime must be a decimal long, or parseLong throws and the whole page is
                    // dropped as an error. The same value gives both the date header text and the
                    // hour-minute label.
                    String startTime = match.getStartTime();
                    match.setGroupTime(TextFormatter.formatDateWithOrdinal(Long.parseLong
                            (startTime)));
                    match.setStartTimestr(TextFormatter.formatHourMinute(Long.parseLong
                            (startTime)));
                    return match;
                })
                .toList()
                .subscribe(new BiConsumer<List<Match>, Throwable>() {
                    @Override
                    public void accept(List<Match> matchList, Throwable e) throws Exception {
                        // The response can arrive after the fragment is gone; in that case the
                        // views are left untouched.
                        if (!FragmentUtils.isFragmentAlive(FixtureFragment.this)) {
                            return;
                        }
                        smartRefreshLayout.finishRefresh(false);
                        if (e != null) {
                            // An error keeps any rows already on screen and shows the error page
                            // only when there are none.
                            if (dataList.isEmpty()) {
                                loadService.showCallback(ErrorCallback.class);
                            }
                        } else {
                            dataList.clear();
                            dataList.addAll(matchList);

                            if (dataList.isEmpty()) {
                                loadService.showCallback(EmptyCallback.class);
                            } else {
                                loadService.showSuccess();

                                // The loading footer is added only to lists longer than 6 rows and
                                // only while nomore is absent. Removing it before adding it leaves
                                // exactly one footer, at the end. For example, 10 matches give 11
                                // rows, while 5 matches give 5 rows and no footer.
                                if (dataList.size() > 6 && !dataList.contains(nomore)) {
                                    dataList.remove(loading);
                                    dataList.add(loading);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void loadHistory() {
        // Anchors on the first row's match index; an empty list sends an empty string.
        String matchId = dataList.isEmpty() ? "" : dataList.get(0).getMatchIndex();
        FootballApiService footballApiService = ApiFactory.createService(FootballApiService.class);
        Observable<BaseResponse<List<Match>>> service;
        if (type == TYPE_LEAGUE) {
            service = footballApiService.leagueFixture(followId, matchId, PARAM_TYPE_HISTORY, 10);
        } else {
            service = footballApiService.teamFixture(followId, matchId, PARAM_TYPE_HISTORY, 10);
        }
        service
                .compose(RxTransformers.ioToMainTransformer())
                .doOnNext(baseResponse -> {
                    if (baseResponse.bizCode != 10000) {
                        throw new RuntimeException("bizCode err");
                    }
                })
                .map(baseResponse -> baseResponse.data)
                .flatMap(matches -> Observable.fromIterable(matches))
                .map(match -> {
                    String startTime = match.getStartTime();
                    match.setGroupTime(TextFormatter.formatDateWithOrdinal(Long.parseLong
                            (startTime)));
                    match.setStartTimestr(TextFormatter.formatHourMinute(Long.parseLong
                            (startTime)));
                    return match;
                })
                .toList()
                .subscribe(new BiConsumer<List<Match>, Throwable>() {
                    @Override
                    public void accept(List<Match> matchList, Throwable e) throws Exception {
                        if (!FragmentUtils.isFragmentAlive(FixtureFragment.this)) {
                            return;
                        }
                        if (e != null) {
                            if (dataList.isEmpty()) {
                                loadService.showCallback(ErrorCallback.class);
                            }
                        }

                        // Ends the pull-down whether or not the request succeeded, before the
                        // early return below.
                        smartRefreshLayout.finishRefresh();

                        // a failed request delivers no list
                        if (e != null) {
                            return;
                        }
                        // Earlier matches go in front, so existing rows shift down by
                        // matchList.size(). An empty page inserts nothing.
                        dataList.addAll(0, matchList);
                        mAdapter.notifyItemRangeInserted(0, matchList.size());
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void loadMore() {
        String matchId = "";
        if (!dataList.isEmpty()) {
            // 判断是否有footer
            if (dataList.contains(loading))
                matchId = dataList.get(dataList.size() - 2).getMatchIndex();
            else
                matchId = dataList.get(dataList.size() - 1).getMatchIndex();
        }

        FootballApiService footballApiService = ApiFactory.createService(FootballApiService.class);
        Observable<BaseResponse<List<Match>>> service;
        if (type == TYPE_LEAGUE) {
            service = footballApiService.leagueFixture(followId, matchId, PARAM_TYPE_FUTURE, 10);
        } else {
            service = footballApiService.teamFixture(followId, matchId, PARAM_TYPE_FUTURE, 10);
        }
        service
                .compose(RxTransformers.ioToMainTransformer())
                .doOnNext(baseResponse -> {
                    if (baseResponse.bizCode != 10000) {
                        throw new RuntimeException("bizCode err");
                    }
                })
                .map(baseResponse -> baseResponse.data)
                .flatMap(matches -> Observable.fromIterable(matches))
                .map(match -> {
                    String startTime = match.getStartTime();
                    match.setGroupTime(TextFormatter.formatDateWithOrdinal(Long.parseLong
                            (startTime)));
                    match.setStartTimestr(TextFormatter.formatHourMinute(Long.parseLong
                            (startTime)));
                    return match;
                })
                .toList()
                .subscribe(new BiConsumer<List<Match>, Throwable>() {
                    @Override
                    public void accept(List<Match> matchList, Throwable e) throws Exception {
                        if (!FragmentUtils.isFragmentAlive(FixtureFragment.this)) {
                            return;
                        }
                        smartRefreshLayout.finishRefresh();
                        if (e != null) {
                            if (dataList.isEmpty()) {
                                loadService.showCallback(ErrorCallback.class);
                            }
                        } else {
                            // An empty page means there are no later matches. The loading footer
                            // is swapped for nomore, which keeps later pages from adding loading
                            // back.
                            if (matchList.isEmpty()) {
                                dataList.remove(loading);
                                dataList.add(nomore);
                            } else {
                                dataList.addAll(matchList);
                                if (dataList.isEmpty()) {
                                    loadService.showCallback(EmptyCallback.class);
                                } else {
                                    loadService.showSuccess();
                                    // Same footer rule as refresh. Appending puts new matches
                                    // after an existing loading footer, so it is moved back to the
                                    // end.
                                    if (dataList.size() > 6 && !dataList.contains(nomore)) {
                                        dataList.remove(loading);
                                        dataList.add(loading);
                                    }
                                }
                            }

                            // Appends and footer moves change rows in several places, so the whole
                            // list is redrawn.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Created on the first addDisposable. Once dispose has run it stays disposed, and RxJava's
     * CompositeDisposable disposes anything added to it afterwards immediately.
     */
    private CompositeDisposable mCompositeDisposable;

    public void addDisposable(Disposable subscription) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(subscription);
    }

    public void dispose() {
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }

    private void registerMReceiver() {
        // Listens on the event bus for MatchHolder events and copies the enabled flag onto every
        // row with the same match id. The list is redrawn once for each matching row.
        addDisposable(RxBus.SingletonHolder.getInstance().toObservable(MatchHolder.class)
                .compose(RxTransformers.defaultTransformer())
                .subscribe(matchHolder -> {
                    String matchId = matchHolder.match.getMatchId();
                    if (matchHolder.enabled) {
                        for (Match match : dataList) {
                            // The row's id is the receiver of equals, so every row in dataList,
                            // sentinels included, needs a non-null match id.
                            if (match.getMatchId().equals(matchId)) {
                                match.setSubscribe(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        for (Match match : dataList) {
                            if (match.getMatchId().equals(matchId)) {
                                match.setSubscribe(false);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }));
    }

    /**
     * Set by loadData after the first analytics report. Because it is public, setting it to true
     * beforehand skips the report.
     */
    public boolean isReoprt;
}
