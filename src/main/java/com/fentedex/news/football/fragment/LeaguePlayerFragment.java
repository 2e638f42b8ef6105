/*
 * Lists a league's players. newInstance stores the follow id in the arguments, and onCreateView
 * reads it back and wraps the layout in a LoadService. loadData fetches competitionPlayers for
 * that id and passes the result to bindView, which installs a new PlayerAdapter each time. Retry
 * on the error view and pull-to-refresh both call loadData again. The first call also sends one
 * analytics event.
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

import com.fentedex.common.util.DensityUtils;
import com.fentedex.common.mvpbase.LazyBaseFragment;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.football.adapter.PlayerAdapter;
import com.fentedex.news.football.data.LeaguePlayer;
import com.fentedex.news.football.net.FootballApiService;
import com.fentedex.news.football.widget.NewsHeader;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.util2.FragmentUtils;
import com.fentedex.news.util2.RxTransformers;
import com.fentedex.news.widget.decoration.SpaceItemDecoration;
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

import java.util.List;

public class LeaguePlayerFragment extends LazyBaseFragment
        implements OnRefreshListener {
    private static final String FOLLOW_LABEL_DATA = "followLabelData";
    private String followId;
    private SmartRefreshLayout smartRefreshLayout;
    private NewsHeader newsHeader;
    private RecyclerView ryPlayer;

    private LoadService loadService;
    /**
     * Flips to true on the first loadData, so only one report is sent per fragment instance.
     */
    public boolean isReoprt;

    public static Fragment newInstance(String followId) {
        LeaguePlayerFragment fragment = new LeaguePlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FOLLOW_LABEL_DATA, followId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {

        // Without arguments followId stays null, and loadData then returns right after reporting,
        // leaving the loading state shown.
        if (getArguments() != null) {
            followId = getArguments().getString(FOLLOW_LABEL_DATA);
        }
        View rootView = inflater.inflate(R.layout.fragment_leagueplayer, container, false);
        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new EmptyCallback(R.drawable.football, R.string.data_not_available_now))
                .addCallback(new ErrorCallback());
        // The wrapper starts in loading and moves to empty, error or success only once a response
        // arrives.
        builder.defaultCallback = LoadingCallback.class;
        loadService = builder.build()
                .register(rootView, view -> {
                    loadService.showCallback(LoadingCallback.class);
                    loadData();
                });
        return loadService.rootView;
    }

    @Override
    protected void initView(View view) {
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setOnRefreshListener(this);
        newsHeader = view.findViewById(R.id.newsHeader);
        newsHeader.setLoadingText(getString(R.string.loading_more));
        ryPlayer = view.findViewById(R.id.ry_player);
    }

    @Override
    protected void loadData() {
        if (!isReoprt) {
            isReoprt = true;
            ReportEvent.ReportEventBuilder reportBuilder = new ReportEvent.ReportEventBuilder();
            // The report is sent before the null check, so itemId can be null here.
            reportBuilder.itemId = followId;
            reportBuilder.fromType = "players";
            reportBuilder.action = "03";
            reportBuilder.referrer = "league_detail";
            reportBuilder.sourceType = "3";
            AnalyticsReporter.reportEvent(reportBuilder.build());
        }
        if (followId == null) return;
        ApiFactory.createService(FootballApiService.class)
                .competitionPlayers(followId)
                .compose(RxTransformers.ioToMainTransformer())
                .doOnNext(response -> {
                    // A bizCode other than 10000 becomes an exception that onError turns into the
                    // error state.
                    if (response.bizCode != 10000) {
                        throw new RuntimeException("code err");
                    }
                })
                .subscribe(new Observer<BaseResponse<List<LeaguePlayer>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<List<LeaguePlayer>> leaguePlayerBaseResponse) {
                        // Each callback first checks that the fragment is still alive, so a late
                        // response never reaches views of a fragment that has gone.
                        if (!FragmentUtils.isAlive(LeaguePlayerFragment.this)) {
                            return;
                        }
                        List<LeaguePlayer> list = leaguePlayerBaseResponse.data;
                        // A null list and an empty list both show the empty state; only a
                        // non-empty list reaches bindView.
                        if (list == null || list.isEmpty()) {
                            loadService.showCallback(EmptyCallback.class);
                            return;
                        }
                        loadService.showSuccess();
                        bindView(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!FragmentUtils.isAlive(LeaguePlayerFragment.this)) {
                            return;
                        }
                        loadService.showCallback(ErrorCallback.class);
                    }

                    @Override
                    public void onComplete() {
                        if (!FragmentUtils.isAlive(LeaguePlayerFragment.this)) {
                            return;
                        }
                        // The refresh header is stopped only after onNext has run for this
                        // response.
                        smartRefreshLayout.finishRefresh();
                    }
                });
    }

    private void bindView(List<LeaguePlayer> list) {
        // Without a context nothing is bound, although success has already been shown.
        Context context = getContext();
        if (context == null) return;
        PlayerAdapter adapter = new PlayerAdapter(list);
        SpaceItemDecoration decoration = new SpaceItemDecoration(context, DensityUtils.dp2px(context, 1), 0, 0);
        // Only the first bind adds the 1dp spacing, so repeated refreshes do not stack gaps; the
        // decoration built on later calls is simply dropped.
        if (ryPlayer.getItemDecorationCount() == 0) {
            ryPlayer.addItemDecoration(decoration);
        }
        ryPlayer.setAdapter(adapter);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh reuses loadData without showing loading, so the old rows stay until the new
        // adapter replaces them.
        loadData();
    }


}
