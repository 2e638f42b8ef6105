/*
 * Shows the event timeline and team statistics for one match, whose id comes from the fragment
 * arguments. loadData reports an analytics event once, sets a shared counter to two, and starts
 * two requests: a Retrofit call for the timeline and an Rx request for the statistics. The
 * timeline reply is filtered to known event types, substitution pairs are merged, and each
 * minute's events are flattened into TimelineBean rows. Placeholder rows are then added according
 * to match status, and the rows go to TimelineAdapter. A TimelineScrollCheck posted afterwards
 * decides whether the bottom image shows. Each request calls showEmpty at most once per load, and
 * the title-only empty view appears only when both have done so.
 */
package com.fentedex.news.football.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.common.mvpbase.LazyBaseFragment;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.football.adapter.StatisticsAdapter;
import com.fentedex.news.football.adapter.TimelineAdapter;
import com.fentedex.news.football.data.StatisticsBean;
import com.fentedex.news.football.data.Timeline;
import com.fentedex.news.football.data.TimelineBean;
import com.fentedex.news.football.data.TimelineItemData;
import com.fentedex.news.football.data.TimelineModel;
import com.fentedex.news.football.net.FootballApiService;
import com.fentedex.news.football.state.LoadingStateView;
import com.fentedex.news.football.state.RetryStateView;
import com.fentedex.news.football.state.TitleOnlyStateView;
import com.fentedex.news.football.widget.NewsHeader;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.util2.FragmentUtils;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.RxTransformers;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.transsnet.news.more.common.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimelineFragment extends LazyBaseFragment {
    /**
     * The timeline call in flight. A new load cancels it, and its callbacks ignore a cancelled
     * call, so a stale reply never writes into mDataList.
     */
    private Call<BaseResponse<TimelineModel>> timelinePending;
    private FootballApiService apiService;
    private LoadService loadService;

    private View title_statistics;
    private TextView homeName;
    private TextView awayName;
    private AppCompatImageView homeLogo;
    private AppCompatImageView awayLogo;
    /**
     * Rows handed to TimelineAdapter. loadTimeline clears the list at the start of each load, and
     * TimelineScrollCheck also appends to it, which is why it is package-visible.
     */
    List<TimelineBean> mDataList = new ArrayList<>();
    /**
     * Event description to drawable id, filled by initEventToIcon. The same map is passed to the
     * adapter, and its keys decide which events removeUncertainEvents keeps.
     */
    private HashMap<String, Integer> mHashMap = new HashMap<>();

    /**
     * Match status strings compared in the timeline callback. Fixture and Uncertain lead to the
     * empty state, while Playing and Played choose which placeholder rows surround the events.
     */
    private static final String FIXTURE = "Fixture";
    private static final String PLAYED = "Played";
    private static final String PLAYING = "Playing";
    private static final String UNCERTAIN = "Uncertain";
    private static final String MATCH_ID = "matchId";

    RecyclerView ryTimeline;
    private RecyclerView ryStatistics;
    TimelineAdapter mTimelineAdapter;

    private Activity mActivity;
    private String mMatchId;
    private String mMatchStatus;
    private SmartRefreshLayout mSmartRefreshLayout;
    View mBottomImg;

    /**
     * How many of the two requests have not yet reported empty. loadData resets it to 2, and
     * showEmpty shows the empty view only when it reaches zero.
     */
    private AtomicInteger count = new AtomicInteger();

    public TimelineFragment() {
        // This service is used only for the timeline; loadStatistics creates its own service on
        // every call.
        apiService = ApiFactory.createService(FootballApiService.class);
    }

    /**
     * The id stored here is required, because onCreate throws when the argument is missing or
     * empty.
     */
    public static TimelineFragment newInstance(String matchId) {
        TimelineFragment fragment = new TimelineFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MATCH_ID, matchId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException if the fragment is attached to a Context that is
        // not an Activity.
        this.mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();

        if (data == null || TextUtils.isEmpty(data.getString(MATCH_ID))) {
            throw new IllegalStateException("LeagueTimelineFragment need to be create by LeagueTimelineFragment#newInstance, and then connected with Activity");
        }

        mMatchId = getArguments().getString(MATCH_ID);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_league_timeline, container, false);

        // The inflated layout is wrapped with three states, and the loading state shows first.
        // Retry shows loading again and reruns both requests through loadData.
        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingStateView())
                .addCallback(new TitleOnlyStateView(R.string.timeline_match_no_timeline_yet))
                .addCallback(new RetryStateView());
        builder.defaultCallback = LoadingStateView.class;
        loadService = builder
                .build()
                .register(view, new LoadCallback.OnReloadListener() {
                    @Override
                    public void onReload(View v) {
                        loadService.showCallback(LoadingStateView.class);
                        loadData();
                    }
                });

        // The LoadService root, not the inflated view, becomes the fragment's view, so the state
        // views can replace the content.
        return loadService.rootView;
    }

    /**
     * Set by the first loadData, so the analytics event is sent once per fragment instance even
     * after refresh or retry.
     */
    public boolean isReoprt;
    @Override
    protected void initView(View view) {
        // The map must be filled before the adapter is built, because the adapter receives this
        // same map.
        initEventToIcon();

        homeName = view.findViewById(R.id.homeName);
        homeLogo = view.findViewById(R.id.homeLogo);
        awayLogo = view.findViewById(R.id.awayLogo);
        awayName = view.findViewById(R.id.awayName);

        ryTimeline = view.findViewById(R.id.rv_timeline);
        ryTimeline.setNestedScrollingEnabled(false);
        ryTimeline.setFocusable(false);
        mTimelineAdapter = new TimelineAdapter(mActivity, mHashMap);
        ryTimeline.setAdapter(mTimelineAdapter);

        ryStatistics = view.findViewById(R.id.ry_statistics);
        title_statistics = view.findViewById(R.id.title_statistics);
        ryStatistics.setNestedScrollingEnabled(false);
        ryStatistics.setFocusable(false);

        mSmartRefreshLayout = view.findViewById(R.id.srl_refresh_timeline);
        Context context = getContext();
        // The custom refresh header is set only when a Context is available; otherwise the layout
        // keeps its own header.
        if (context != null) {
            NewsHeader header = new NewsHeader(context);
            header.setLoadingText(context.getString(R.string.loading_more));
            mSmartRefreshLayout.setRefreshHeader(header);
        }
        // Pull-to-refresh reruns both requests. The timeline response is what calls finishRefresh.
        mSmartRefreshLayout.setOnRefreshListener(refreshLayout -> loadData());

        mBottomImg = view.findViewById(R.id.cl_bottom_img);
    }

    /**
     * Only these ten descriptions survive removeUncertainEvents, and PlayerIn and PlayerOut share
     * one icon. Running this again only overwrites the same keys.
     */
    private void initEventToIcon() {
        mHashMap.put("Yellow", R.drawable.yellow);
        mHashMap.put("Red", R.drawable.red);
        mHashMap.put("YellowRed", R.drawable.yellowandred);
        mHashMap.put("PlayerOut", R.drawable.change_2);
        mHashMap.put("PlayerIn", R.drawable.change_2);
        mHashMap.put("OwnGoal", R.drawable.owngoal);
        mHashMap.put("Goal", R.drawable.goal);
        mHashMap.put("Assist", R.drawable.assist);
        mHashMap.put("Penalty", R.drawable.penalty);
        mHashMap.put("PenaltySaved", R.drawable.penaltysaved);
    }

    @Override
    protected void loadData() {
        if (!isReoprt) {
            isReoprt = true;
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.itemId = mMatchId;
            builder.fromType = "timeline";
            builder.action = "03";
            builder.referrer = "match_detail";
            builder.sourceType = "3";
            AnalyticsReporter.reportEvent(builder.build());
        }
        // Both requests report to showEmpty, so the counter is reset before either can answer. For
        // example, if the timeline is empty the count drops to 1; if the statistics are then also
        // empty it drops to 0 and the title-only view shows.
        count.set(2);
        loadTimeline();
        loadStatistics();
    }

    /**
     * A bizCode other than 10000 is thrown inside doOnNext, which turns it into onError and shows
     * the retry view. That happens even if the timeline has already loaded.
     */
    private void loadStatistics() {
        ApiFactory.createService(FootballApiService.class)
                .statistics(mMatchId)
                .compose(RxTransformers.ioToMainTransformer())
                .doOnNext(response -> {
                    if (response.bizCode != 10000) {
                        throw new RuntimeException("code err");
                    }
                })
                .subscribe(new Observer<BaseResponse<StatisticsBean>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<StatisticsBean> response) {
                        // The fragment may be gone by the time the reply arrives on the main
                        // thread, and its views must not be touched then.
                        if (!FragmentUtils.isAlive(TimelineFragment.this)) {
                            return;
                        }

                        StatisticsBean statisticsBean = response.data;
                        if (statisticsBean == null
                                || statisticsBean.getStatistics() == null
                                || statisticsBean.getStatistics().isEmpty()) {
                            // With no statistics the section title is hidden, and this request
                            // counts as empty toward showEmpty.
                            title_statistics.setVisibility(View.GONE);
                            showEmpty();
                            return;
                        }
                        title_statistics.setVisibility(View.VISIBLE);
                        // Shows the content state whatever the timeline request later reports,
                        // unless the timeline then shows retry.
                        loadService.showSuccess();

                        bindStatistics(statisticsBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!FragmentUtils.isAlive(TimelineFragment.this)) {
                            return;
                        }
                        loadService.showCallback(RetryStateView.class);

                    }

                    @Override
                    public void onComplete() {
                        if (!FragmentUtils.isAlive(TimelineFragment.this)) {
                            return;
                        }

                    }
                });
    }

    /**
     * Team names and logos come from the statistics reply, not the timeline. A new
     * StatisticsAdapter replaces the previous one on each load.
     */
    private void bindStatistics(StatisticsBean bean) {
        ImageLoadUtils.loadImageCacheOnly(homeLogo.getContext(), bean.getHomeLogo(), homeLogo);

        ImageLoadUtils.loadImageCacheOnly(awayLogo.getContext(), bean.getAwayLogo(), awayLogo);

        homeName.setText(bean.getHomeName());
        awayName.setText(bean.getAwayName());

        StatisticsAdapter statisticsAdapter = new StatisticsAdapter(bean.getStatistics());
        ryStatistics.setAdapter(statisticsAdapter);
    }

    private void loadTimeline() {
        // 防止重复加载数据
        mDataList.clear();
        if (timelinePending != null) {
            timelinePending.cancel();
        }
        timelinePending = apiService.getTimeline(mMatchId);
        timelinePending.enqueue(new Callback<BaseResponse<TimelineModel>>() {
            @Override
            public void onResponse(Call<BaseResponse<TimelineModel>> call, Response<BaseResponse<TimelineModel>> response) {
                // A cancelled call, a detached fragment or a finishing activity means the views
                // may be gone, so the reply is dropped.
                if (call.isCanceled() || isDetached() || mActivity == null || mActivity.isFinishing()) {
                    return;
                }

                // Content is shown and the refresh spinner stopped before the reply is checked.
                // The failure paths below then switch to the retry view.
                loadService.showSuccess();
                mSmartRefreshLayout.finishRefresh();

                // An HTTP error or missing body is sent to onFailure with a null throwable, so
                // both failure kinds end in the same retry view.
                if (!response.isSuccessful() || response.body() == null) {
                    this.onFailure(call, null);
                    return;
                }

                BaseResponse body = response.body();

                // Only bizCode 10000 with data counts as a valid timeline.
                if (body.bizCode != 10000 || body.data == null) {
                    this.onFailure(call, null);
                    return;
                }

                TimelineModel timelineModel = (TimelineModel) body.data;

                mMatchStatus = timelineModel.getMatchStatus();

                // A match with status Fixture or Uncertain has no events to show. This request
                // counts as empty, and the bottom image is hidden.
                if (mMatchStatus.equals(FIXTURE) || mMatchStatus.equals(UNCERTAIN)) {
                    showEmpty();
                    mBottomImg.setVisibility(View.GONE);
                    return;
                }

                List<Timeline> timelineList = timelineModel.getEvents();
                if (timelineList.size() > 0) {
                    // Orders the minute groups by Timeline's own compareTo.
                    Collections.sort(timelineList);

                    for (Timeline timeline : timelineList) {
                        if (timeline != null) {
                            // For each group, events are first filtered and reversed, then
                            // substitution pairs are merged, and only then flattened into rows,
                            // because addEventsToDataList expects the merged names.
                            timeline.setHomeEvents(dealInAndOutEvents(removeUncertainEvents(timeline.getHomeEvents())));
                            timeline.setAwayEvents(dealInAndOutEvents(removeUncertainEvents(timeline.getAwayEvents())));
                            addEventsToDataList(timeline);
                        }
                    }

                    // 添加头部和尾部占位数据
                    if (mMatchStatus.equals(PLAYING)) {
                        // Playing adds a type 0 row at the end and a type 8 row at the front.
                        // Played adds type 2 at the front and type 0 at the end, so rows [3,5,3]
                        // become [2,3,5,3,0].
                        TimelineBean headerBean = new TimelineBean();
                        headerBean.data = 0;
                        headerBean.type = 0;
                        mDataList.add(mDataList.size(), headerBean);

                        TimelineBean footerBean = new TimelineBean();
                        footerBean.data = 8;
                        footerBean.type = 8;
                        mDataList.add(0, footerBean);
                    }

                    if (mMatchStatus.equals(PLAYED)) {
                        TimelineBean footerBean = new TimelineBean();
                        footerBean.data = 2;
                        footerBean.type = 2;
                        mDataList.add(0, footerBean);

                        TimelineBean headerBean = new TimelineBean();
                        headerBean.data = 0;
                        headerBean.type = 0;
                        mDataList.add(mDataList.size(), headerBean);
                    }

                    // The list can only be empty here when the status is neither Playing nor
                    // Played and no event survived filtering, since both of those statuses always
                    // add two rows.
                    if (mDataList.isEmpty()) {
                        showEmpty();
                        return;
                    }

                    mTimelineAdapter.updateItems(mDataList);
                    mTimelineAdapter.notifyDataSetChanged();

                    // The check is posted so it runs after this callback, once the list has had a
                    // chance to lay out the new rows and report its scroll range.
                    ryTimeline.post(new TimelineScrollCheck(TimelineFragment.this));
                } else {
                    // The reply had no events at all. This request counts as empty, and the bottom
                    // image is hidden.
                    showEmpty();
                    mBottomImg.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<BaseResponse<TimelineModel>> call, Throwable t) {
                // A cancelled call also arrives here when a newer load replaces it, and that call
                // is ignored. So are calls that arrive after the fragment or activity has gone
                // away.
                if (mActivity != null && !isDetached() && !mActivity.isFinishing() && !call.isCanceled()) {
                    loadService.showCallback(RetryStateView.class);
                    mBottomImg.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the empty view only on the call that brings the counter from 1 to 0. So one empty
     * request alone leaves the success or loading view in place.
     */
    private void showEmpty() {
        if (count.decrementAndGet() == 0)
            loadService.showCallback(TitleOnlyStateView.class);
    }

    // 将时间轴分条目显示在recycleview中
    private void addEventsToDataList(Timeline timeline) {
        // Turns one minute's home and away events into rows. Row i holds the i-th home and the
        // i-th away event, and the longer side sets the row count. For example, 2 home events and
        // 1 away event give 2 rows, and the second row has only home data.
        ArrayList<Timeline.Events> homeEvents = timeline.getHomeEvents();
        ArrayList<Timeline.Events> awayEvents = timeline.getAwayEvents();

        // 取最大值，最完全
        int size = Math.max(homeEvents.size(), awayEvents.size());
        ArrayList<TimelineItemData> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            TimelineItemData itemData = new TimelineItemData();
            itemData.setMinute(timeline.getMinute());
            list.add(itemData);
        }

        for (int i = 0; i < homeEvents.size(); i++) {
            TimelineItemData itemData = list.get(i);
            Timeline.Events homeEvent = homeEvents.get(i);

            itemData.setHomeEventDesc(homeEvent.getEventDesc());

            // The merged name is split around its separator. For PlayerIn the part before becomes
            // the player out and the part after the player in; PlayerOut assigns them the other
            // way round. For example, "A000B" as PlayerIn gives out A, in B.
            if (homeEvent.getEventDesc() != null && homeEvent.getEventDesc().equals("PlayerIn")) {
                // 换人事件的两个人名以 "000" 连接
                itemData.setHomePlayerOut(homeEvent.getPerson().substring(0, homeEvent.getPerson().indexOf("000")));
                itemData.setHomePlayerIn(homeEvent.getPerson().substring(homeEvent.getPerson().indexOf("000") + 3, homeEvent.getPerson().length()));
            } else if (homeEvent.getEventDesc() != null && homeEvent.getEventDesc().equals("PlayerOut")) {
                itemData.setHomePlayerIn(homeEvent.getPerson().substring(0, homeEvent.getPerson().indexOf("000")));
                itemData.setHomePlayerOut(homeEvent.getPerson().substring(homeEvent.getPerson().indexOf("000") + 3, homeEvent.getPerson().length()));
            } else {
                // Any other kind of event, or one with no description, keeps the person as a
                // single name.
                itemData.setHomePlayerNormal(homeEvent.getPerson());
            }
        }

        for (int i = 0; i < awayEvents.size(); i++) {
            TimelineItemData itemData = list.get(i);
            Timeline.Events awayEvent = awayEvents.get(i);

            itemData.setAwayEventDesc(awayEvent.getEventDesc());

            // Away side uses the same split and direction rules as the home side above.
            if (awayEvent.getEventDesc() != null && awayEvent.getEventDesc().equals("PlayerIn")) {
                itemData.setAwayPlayerOut(awayEvent.getPerson().substring(0, awayEvent.getPerson().indexOf("000")));
                itemData.setAwayPlayerIn(awayEvent.getPerson().substring(awayEvent.getPerson().indexOf("000") + 3, awayEvent.getPerson().length()));
            } else if (awayEvent.getEventDesc() != null && awayEvent.getEventDesc().equals("PlayerOut")) {
                itemData.setAwayPlayerIn(awayEvent.getPerson().substring(0, awayEvent.getPerson().indexOf("000")));
                itemData.setAwayPlayerOut(awayEvent.getPerson().substring(awayEvent.getPerson().indexOf("000") + 3, awayEvent.getPerson().length()));
            } else {
                itemData.setAwayPlayerNormal(awayEvent.getPerson());
            }
        }

        // The first row of each minute gets type 3, and the rest of that minute's rows get type 5.
        boolean isFirst = true;
        for (TimelineItemData item : list) {
            TimelineBean firstBean = new TimelineBean();
            firstBean.data = item;
            if (isFirst) {
                firstBean.type = 3;
                isFirst = false;
            } else {
                firstBean.type = 5;
            }

            mDataList.add(firstBean);
        }
    }

    /**
     * Merges each consecutive pair of substitution events into one. The first event's person is
     * buffered with "000", and the second event keeps the joined name while the first is dropped.
     * Other events pass through between the two without breaking the pairing. For example,
     * [PlayerOut A, PlayerIn B, Goal C] becomes [PlayerIn "A000B", Goal C]. An unpaired last
     * substitution is dropped, and a null or empty input gives an empty list.
     */
    private ArrayList<Timeline.Events> dealInAndOutEvents(List<Timeline.Events> list) {
        StringBuilder p = new StringBuilder();
        ArrayList<Timeline.Events> tempList = new ArrayList<>();
        if (list == null || list.size() == 0) {
            return tempList;
        }
        boolean isOut = true;
        for (Timeline.Events events : list) {
            if (events.getEventDesc().equals("PlayerIn") || events.getEventDesc().equals("PlayerOut")) {
                if (isOut) {
                    p.append(events.getPerson());
                    p.append("000");
                    isOut = false;
                } else {
                    p.append(events.getPerson());
                    // The kept event's person is changed in place, so the Timeline's own event
                    // object now holds the joined name.
                    events.setPerson(p.toString());
                    tempList.add(events);
                    isOut = true;
                    p = new StringBuilder();
                }
            } else {

                tempList.add(events);
            }
        }

        return tempList;
    }

    /**
     * Keeps only events whose description is a key of mHashMap, then reverses their order. A null
     * description is not a key, so it is dropped too. For example, [Goal, Unknown, Red] becomes
     * [Red, Goal], and a null or empty input gives an empty list.
     */
    private ArrayList<Timeline.Events> removeUncertainEvents(List<Timeline.Events> list) {
        ArrayList<Timeline.Events> tempList = new ArrayList<Timeline.Events>();
        if (list == null || list.size() == 0) {
            return tempList;
        }
        for (int i = 0; i < list.size(); i++) {
            Timeline.Events e = (Timeline.Events) list.get(i);
            if (mHashMap.containsKey(e.getEventDesc())) {
                tempList.add(e);
            }
        }
        Collections.reverse(tempList);
        return tempList;
    }
}
