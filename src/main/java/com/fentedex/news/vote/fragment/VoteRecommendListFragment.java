/*
 * Loads head-to-head football data for the Match passed in the arguments and shows it as a grouped
 * list with pull-to-refresh. onCreateView wraps the inflated layout in a LoadService that shows
 * loading, empty or error pages and reloads when tapped. initView and loadData override
 * LazyBaseFragment hooks. loadData reports a view event once, requests the data, and treats a
 * bizCode other than 10000 as an error. On success, bindView flattens past, recent and future
 * games into one list of header and match rows, then installs a fresh group decoration and
 * adapter.
 */
package com.fentedex.news.vote.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.common.util.DensityUtils;
import com.fentedex.common.mvpbase.LazyBaseFragment;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.football.adapter.H2hAdapter;
import com.fentedex.news.football.data.H2HBean;
import com.fentedex.news.football.data.Match;
import com.fentedex.news.football.net.FootballApiService;
import com.fentedex.news.football.widget.NewsHeader;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.util2.FragmentUtils;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.widget.decoration.GroupDecoration;
import com.fentedex.news.widget.decoration.callback.DecorationCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.transsnet.news.more.common.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class VoteRecommendListFragment extends LazyBaseFragment implements OnRefreshListener {

    /**
     * Argument key under which newInstance stores the match and onCreateView reads it back.
     */
    private static final String MATCH = "match";
    /**
     * Set by the first loadData call, so later refreshes and retries do not report the view event
     * again.
     */
    public boolean isReoprt;
    private SmartRefreshLayout smartRefreshLayout;
    private NewsHeader newsHeader;
    private RecyclerView ry_h2h;
    /**
     * Null when there are no arguments; loadData then reports with an empty item id and fetches
     * nothing.
     */
    private Match match;
    private LoadService loadService;

    public static Fragment newInstance(Match match) {
        VoteRecommendListFragment fragment = new VoteRecommendListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(MATCH, match);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            match = getArguments().getParcelable(MATCH);
        }
        View view = inflater.inflate(R.layout.fragment_match_h2h, container, false);
        // Registers the three state pages the fragment switches between: loading, empty (football
        // icon with a not-available text) and error.
        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new EmptyCallback(R.drawable.football, R.string.data_not_available_now))
                .addCallback(new ErrorCallback());
        builder.defaultCallback = LoadingCallback.class;
        // The retry lambda runs only on a later tap, by which time loadService has been assigned;
        // it shows loading again and refetches.
        loadService = builder.build().register(view, v -> {
            loadService.showCallback(LoadingCallback.class);
            loadData();
        });
        // The wrapper layout is returned instead of the inflated view, so the state pages can
        // cover the content.
        return loadService.loadLayout;
    }

    @Override
    protected void initView(View view) {
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setOnRefreshListener(this);

        newsHeader = view.findViewById(R.id.newsHeader);
        newsHeader.setLoadingText(getString(R.string.loading_more));

        ry_h2h = view.findViewById(R.id.ry_h2h);
    }

    /**
     * Builds rows in this order: past games without a header row, then home recent, away recent,
     * home future and away future. Each of the last four groups is preceded by a team header row.
     * Header rows get type 0 and match rows type 1, and groupName decides the sticky section each
     * row falls under.
     */
    private void bindView(H2HBean h2HBean) {
        List<H2HBean.MatchesBean> items = new ArrayList<>();

        List<H2HBean.MatchesBean> pastGames = h2HBean.getPastGames().getMatches();
        if (pastGames != null) {
            for (int i = 0; i < pastGames.size(); i++) {
                H2HBean.MatchesBean mb = pastGames.get(i);
                mb.groupName = getString(R.string.past_games);
                mb.type = 1;
            }
            items.addAll(pastGames);
        }

        H2HBean.RecentGamesBean recentGamesBean = h2HBean.getRecentGames();
        List<H2HBean.MatchesBean> homeRecentGames = recentGamesBean.getHomeMatches();
        // A non-null but empty list still adds its team header. For example, 2 past games, an
        // empty home recent list and a null away recent list give 2 match rows followed by one
        // header with no rows.
        if (homeRecentGames != null) {
            for (int i = 0; i < homeRecentGames.size(); i++) {
                H2HBean.MatchesBean mb = homeRecentGames.get(i);
                mb.groupName = getString(R.string.recent_games);
                mb.type = 1;
            }
            H2HBean.MatchesBean homeHeader = new H2HBean.MatchesBean();
            homeHeader.groupName = getString(R.string.recent_games);
            homeHeader.teamName = recentGamesBean.getHomeName();
            homeHeader.teamLogo = recentGamesBean.getHomeLogo();
            homeHeader.type = 0;
            items.add(homeHeader);
            items.addAll(homeRecentGames);
        }

        List<H2HBean.MatchesBean> awayRecentGames = recentGamesBean.getAwayMatches();
        if (awayRecentGames != null) {
            for (int i = 0; i < awayRecentGames.size(); i++) {
                H2HBean.MatchesBean mb = awayRecentGames.get(i);
                mb.groupName = getString(R.string.recent_games);
                mb.type = 1;
            }
            H2HBean.MatchesBean awayHeader = new H2HBean.MatchesBean();
            awayHeader.groupName = getString(R.string.recent_games);
            awayHeader.teamName = recentGamesBean.getAwayName();
            awayHeader.teamLogo = recentGamesBean.getAwayLogo();
            awayHeader.type = 0;
            items.add(awayHeader);
            items.addAll(awayRecentGames);
        }

        H2HBean.FutureGamesBean futureGames = h2HBean.getFutureGames();
        List<H2HBean.MatchesBean> homeFutureGames = futureGames.getHomeMatches();
        if (homeFutureGames != null) {
            for (int i = 0; i < homeFutureGames.size(); i++) {
                H2HBean.MatchesBean mb = homeFutureGames.get(i);
                mb.groupName = getString(R.string.future_games);
                mb.type = 1;
            }
            H2HBean.MatchesBean homeHeader = new H2HBean.MatchesBean();
            homeHeader.groupName = getString(R.string.future_games);
            homeHeader.teamName = futureGames.getHomeName();
            homeHeader.teamLogo = futureGames.getHomeLogo();
            homeHeader.type = 0;
            items.add(homeHeader);
            items.addAll(homeFutureGames);
        }

        List<H2HBean.MatchesBean> awayFutureGames = futureGames.getAwayMatches();
        if (awayFutureGames != null) {
            for (int i = 0; i < awayFutureGames.size(); i++) {
                H2HBean.MatchesBean mb = awayFutureGames.get(i);
                mb.groupName = getString(R.string.future_games);
                mb.type = 1;
            }
            H2HBean.MatchesBean awayHeader = new H2HBean.MatchesBean();
            awayHeader.groupName = getString(R.string.future_games);
            awayHeader.teamName = futureGames.getAwayName();
            awayHeader.teamLogo = futureGames.getAwayLogo();
            awayHeader.type = 0;
            items.add(awayHeader);
            items.addAll(awayFutureGames);
        }

        // The list is empty only when there are no past games and every recent and future list is
        // null.
        if (items.isEmpty()) {
            loadService.showCallback(EmptyCallback.class);
            return;
        }
        Context context = getContext();
        // Without a context there is nothing to inflate headers with, so binding stops after the
        // rows have been built.
        if (context == null) {
            return;
        }
        // The callback indexes the same items list the adapter receives, so decoration positions
        // and adapter positions line up.
        GroupDecoration decoration = GroupDecoration.Builder.init(new DecorationCallback() {
            @Override
            public String getGroupName(int position) {
                return items.get(position).groupName;
            }

            @Override
            public View getGroupView(int position) {
                TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_h2h_header, null, false);
                view.setText(items.get(position).groupName);
                return view;
            }
        }).setGroupHeight(DensityUtils.dp2px(context, 24)).setDivideHeight(DensityUtils.dp2px(context, 1)).setDivideColor(getResources().getColor(R.color.pale_grey)).build().decoration;
        H2hAdapter h2hAdapter = new H2hAdapter(items);
        // The previous decoration is replaced, because each refresh rebuilds it and adding another
        // would stack headers.
        if (ry_h2h.getItemDecorationCount() > 0) {
            ry_h2h.removeItemDecorationAt(0);
        }
        ry_h2h.addItemDecoration(decoration);
        ry_h2h.setAdapter(h2hAdapter);
    }

    @Override
    protected void loadData() {
        // The event reports the match id with fixed h2h and match_detail tags; an absent match
        // reports an empty id.
        if (!isReoprt) {
            isReoprt = true;
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.itemId = match != null ? match.getMatchId() : "";
            builder.fromType = "h2h";
            builder.action = "03";
            builder.referrer = "match_detail";
            builder.sourceType = "3";
            AnalyticsReporter.reportEvent(builder.build());
        }
        if (match == null) {
            return;
        }
        FootballApiService apiService = ApiFactory.createService(FootballApiService.class);
        apiService.h2h(match.getMatchId())
                .compose(IoMainTransformer.INSTANCE)
                .doOnNext(result -> { BaseResponse<H2HBean> response = (BaseResponse<H2HBean>) result;
                    // Throwing inside doOnNext turns a bad bizCode into an onError call, so the
                    // error page is shown instead of data.
                    if (response.bizCode != 10000) {
                        throw new RuntimeException("code err");
                    }
                })
                .subscribe(new Observer<BaseResponse<H2HBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<H2HBean> baseResponse) {
                        // Each callback returns early once the fragment is no longer alive, so no
                        // view is touched after it has gone.
                        if (!FragmentUtils.isAlive(VoteRecommendListFragment.this)) {
                            return;
                        }
                        final H2HBean h2HBean = baseResponse.data;
                        // A successful response that carries no data shows the empty page.
                        if (h2HBean == null) {
                            loadService.showCallback(EmptyCallback.class);
                            return;
                        }
                        // Success is shown before binding, because bindView can still switch to
                        // the empty page when every list is absent.
                        loadService.showSuccess();
                        bindView(h2HBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!FragmentUtils.isAlive(VoteRecommendListFragment.this)) {
                            return;
                        }
                        loadService.showCallback(ErrorCallback.class);
                    }

                    @Override
                    public void onComplete() {
                        if (!FragmentUtils.isAlive(VoteRecommendListFragment.this)) {
                            return;
                        }
                        // The pull-to-refresh spinner is stopped only here, on normal completion.
                        smartRefreshLayout.finishRefresh();
                    }
                });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh reuses loadData; isReoprt is already set by then, so no second view event is
        // reported.
        loadData();
    }
}
