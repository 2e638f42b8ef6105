/*
 * Shows head-to-head data for one match. newInstance stores the Match in the arguments, and
 * loadData requests the h2h endpoint for that match's id. bindView flattens the past, recent and
 * future games into one list, which drives both H2hAdapter and a group-header decoration. A
 * LoadService wraps the inflated view and switches between loading, empty, error and success
 * states; its retry click and the pull-to-refresh listener both re-enter loadData. loadService,
 * smartRefreshLayout and ry_h2h must already be set before a response arrives, because the
 * callbacks and bindView use them.
 */
package com.fentedex.news.football.fragment;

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
import com.fentedex.news.util2.RxTransformers;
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

public class H2HFragment extends LazyBaseFragment implements OnRefreshListener {
    /**
     * Bundle key shared by newInstance, which writes the match, and onCreateView, which reads it
     * back.
     */
    private static final String MATCH = "match";
    private Match match;
    private SmartRefreshLayout smartRefreshLayout;
    private NewsHeader newsHeader;
    private RecyclerView ry_h2h;
    private LoadService loadService;
    /**
     * Set on the first loadData call so the analytics event goes out once per fragment instance,
     * even across retries and refreshes.
     */
    public boolean isReoprt;

    public static Fragment newInstance(Match match) {
        H2HFragment fragment = new H2HFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(MATCH, match);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments are read here rather than in onCreate, so match stays null until the view
        // is first created; with no arguments it stays null and loadData stops after reporting.
        if (getArguments() != null) {
            match = getArguments().getParcelable(MATCH);
        }

        View view = inflater.inflate(R.layout.fragment_match_h2h, container, false);
        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new EmptyCallback(R.drawable.football, R.string.data_not_available_now))
                .addCallback(new ErrorCallback());
        // The wrapper starts in the loading state and stays there until a response or the empty
        // check moves it.
        builder.defaultCallback = LoadingCallback.class;
        // register wraps the inflated view, which is why onCreateView returns
        // loadService.rootView. The retry callback shows loading first so the user sees progress
        // before loadData runs again.
        loadService = builder.build()
                .register(view, v -> {
                    loadService.showCallback(LoadingCallback.class);
                    loadData();
                });
        return loadService.rootView;
    }

    @Override
    protected void initView(View view) {
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        // Pull-to-refresh is enabled before the listener is set, so pull-to-refresh is
        // the only gesture that ends up in onRefresh.
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setOnRefreshListener(this);
        newsHeader = view.findViewById(R.id.newsHeader);
        newsHeader.setLoadingText(getString(R.string.loading_more));
        ry_h2h = view.findViewById(R.id.ry_h2h);
    }

    /**
     * Builds one flat list in this fixed order: past, recent home, recent away, future home,
     * future away. For example, 2 past matches, 3 recent home matches and a non-null empty recent
     * away list give 7 rows: 2 past rows, a home header, 3 home rows, and an away header with no
     * rows under it.
     */
    private void bindView(H2HBean h2HBean) {
        List<H2HBean.MatchesBean> list = new ArrayList<>();

        H2HBean.PastGamesBean pastGames = h2HBean.getPastGames();
        if (pastGames != null) {
            List<H2HBean.MatchesBean> matches = pastGames.getMatches();
            if (matches != null) {
                for (int i = 0; i < matches.size(); i++) {
                    H2HBean.MatchesBean item = matches.get(i);
                    // Each past-game row gets type 1 and no team header row of type 0 is added,
                    // unlike the recent and future blocks.
                    item.groupName = getString(R.string.past_games);
                    item.type = 1;
                }
                list.addAll(matches);
            }
        }


        H2HBean.RecentGamesBean recentGames = h2HBean.getRecentGames();
        if (recentGames != null) {
            List<H2HBean.MatchesBean> homeMatches = recentGames.getHomeMatches();
            if (homeMatches != null) {
                for (int i = 0; i < homeMatches.size(); i++) {
                    H2HBean.MatchesBean item = homeMatches.get(i);
                    item.groupName = getString(R.string.recent_games);
                    item.type = 1;
                }
                // A synthetic type 0 row carrying the team name and logo goes ahead of that team's
                // matches. It is added whenever the list is non-null, even when the list is empty.
                H2HBean.MatchesBean matchesBean = new H2HBean.MatchesBean();
                matchesBean.groupName = getString(R.string.recent_games);
                matchesBean.teamName = recentGames.getHomeName();
                matchesBean.teamLogo = recentGames.getHomeLogo();
                matchesBean.type = 0;
                list.add(matchesBean);

                list.addAll(homeMatches);
            }
            List<H2HBean.MatchesBean> awayMatches = recentGames.getAwayMatches();
            if (awayMatches != null) {
                for (int i = 0; i < awayMatches.size(); i++) {
                    H2HBean.MatchesBean item = awayMatches.get(i);
                    item.groupName = getString(R.string.recent_games);
                    item.type = 1;
                }

                H2HBean.MatchesBean matchesBean = new H2HBean.MatchesBean();
                matchesBean.groupName = getString(R.string.recent_games);
                matchesBean.teamName = recentGames.getAwayName();
                matchesBean.teamLogo = recentGames.getAwayLogo();
                matchesBean.type = 0;
                list.add(matchesBean);

                list.addAll(awayMatches);
            }
        }

        H2HBean.FutureGamesBean futureGames = h2HBean.getFutureGames();
        if (futureGames != null) {
            List<H2HBean.MatchesBean> homeMatches = futureGames.getHomeMatches();
            if (homeMatches != null) {
                for (int i = 0; i < homeMatches.size(); i++) {
                    H2HBean.MatchesBean item = homeMatches.get(i);
                    item.groupName = getString(R.string.future_games);
                    item.type = 1;
                }
                H2HBean.MatchesBean matchesBean = new H2HBean.MatchesBean();
                matchesBean.groupName = getString(R.string.future_games);
                matchesBean.teamName = futureGames.getHomeName();
                matchesBean.teamLogo = futureGames.getHomeLogo();
                matchesBean.type = 0;
                list.add(matchesBean);

                list.addAll(homeMatches);
            }
            List<H2HBean.MatchesBean> awayMatches = futureGames.getAwayMatches();
            if (awayMatches != null) {
                for (int i = 0; i < awayMatches.size(); i++) {
                    H2HBean.MatchesBean item = awayMatches.get(i);
                    item.groupName = getString(R.string.future_games);
                    item.type = 1;
                }
                H2HBean.MatchesBean matchesBean = new H2HBean.MatchesBean();
                matchesBean.groupName = getString(R.string.future_games);
                matchesBean.teamName = futureGames.getAwayName();
                matchesBean.teamLogo = futureGames.getAwayLogo();
                matchesBean.type = 0;
                list.add(matchesBean);

                list.addAll(awayMatches);
            }
        }
        // The list is empty only when past matches are missing or empty and every home and away
        // list is null, since any non-null list adds at least its header row.
        if (list.isEmpty()) {
            loadService.showCallback(EmptyCallback.class);
            return;
        }

        // If the fragment has lost its context, it returns without touching the RecyclerView; the
        // success state shown by onNext remains.
        Context context = getContext();
        if (context == null) return;

        GroupDecoration decoration = GroupDecoration.Builder.with(new DecorationCallback() {


            @Override
            public String getGroupName(int position) {
                // Both callbacks index into the same list instance given to H2hAdapter, so a
                // decoration position always matches an adapter position.
                return list.get(position).groupName;
            }

            @Override
            public View getGroupView(int position) {
                TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_h2h_header, null, false);
                view.setText(list.get(position).groupName);
                return view;
            }
        })
                .setHeaderHeight(DensityUtils.dp2px(context, 24))
                .setDividerHeight(DensityUtils.dp2px(context, 1))
                .setBackgroundColor(getResources().getColor(R.color.pale_grey))
                .build().decoration;
        // The adapter and the decoration share list, so the list must not be changed after this
        // point.
        H2hAdapter adapter = new H2hAdapter(list);

        // Any decoration from an earlier bind is removed, so the headers always read the same
        // list as the new adapter.
        while (ry_h2h.getItemDecorationCount() > 0) {
            ry_h2h.removeItemDecorationAt(0);
        }
        ry_h2h.addItemDecoration(decoration);
        ry_h2h.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // The report is sent before the null-match check, so it goes out even when no match
        // arrived; itemId then falls back to an empty string.
        if (!isReoprt) {
            isReoprt = true;
            ReportEvent.ReportEventBuilder reportBuilder = new ReportEvent.ReportEventBuilder();
            reportBuilder.itemId = match != null ? match.getMatchId() : "";
            reportBuilder.fromType = "h2h";
            reportBuilder.action = "03";
            reportBuilder.referrer = "match_detail";
            reportBuilder.sourceType = "3";
            AnalyticsReporter.reportEvent(reportBuilder.build());
        }
        if (match == null) return;
        ApiFactory.createService(FootballApiService.class)
                .h2h(match.getMatchId())
                .compose(RxTransformers.ioToMainTransformer())
                .doOnNext(response -> {
                    // Any bizCode other than 10000 is turned into an exception, which reaches
                    // onError and shows ErrorCallback instead of data.
                    if (response.bizCode != 10000) {
                        throw new RuntimeException("code err");
                    }
                })
                .subscribe(new Observer<BaseResponse<H2HBean>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<H2HBean> h2HBeanBaseResponse) {
                        // Each callback first checks that the fragment is still alive, so a
                        // response that arrives after the fragment has gone never touches its
                        // views.
                        if (!FragmentUtils.isAlive(H2HFragment.this)) {
                            return;
                        }
                        // A null payload shows the empty state. Otherwise success is shown first
                        // and bindView may still switch to empty if every section is missing.
                        H2HBean h2HBean = h2HBeanBaseResponse.data;
                        if (h2HBean == null) {
                            loadService.showCallback(EmptyCallback.class);
                            return;
                        }
                        loadService.showSuccess();
                        bindView(h2HBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!FragmentUtils.isAlive(H2HFragment.this)) {
                            return;
                        }
                        loadService.showCallback(ErrorCallback.class);
                    }

                    @Override
                    public void onComplete() {
                        if (!FragmentUtils.isAlive(H2HFragment.this)) {
                            return;
                        }
                        // The refresh header is stopped here, after onNext has bound the data.
                        smartRefreshLayout.finishRefresh();
                    }
                });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Unlike retry, a refresh does not show the loading callback, so the current rows stay
        // visible until the new response replaces them.
        loadData();
    }
}
