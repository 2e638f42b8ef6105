/*
 * Shows the starting lineups, substitutes and absentees of both teams for one match, read from a
 * Match passed in the arguments. newInstance puts the Match in a Bundle and onCreate reads it
 * back. onCreateView wraps the inflated layout in a LoadService that starts in the loading state,
 * and initView finds the views. loadData overrides the base class hook and also runs on
 * pull-to-refresh and on a retry tap. It fetches the lineup and either binds it or switches to the
 * not-available or retry state. bind fills two starter layouts and four lists from the response.
 */
package com.fentedex.news.football.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.common.mvpbase.LazyBaseFragment;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.football.adapter.AbsenceAdapter;
import com.fentedex.news.football.adapter.StartersAdapter;
import com.fentedex.news.football.adapter.SubsAdapter;
import com.fentedex.news.football.data.LinesupBean;
import com.fentedex.news.football.data.Match;
import com.fentedex.news.football.net.FootballApiService;
import com.fentedex.news.football.state.LoadingStateView;
import com.fentedex.news.football.state.RetryStateView;
import com.fentedex.news.football.state.TitleOnlyStateView;
import com.fentedex.news.football.widget.LinesupLayout;
import com.fentedex.news.football.widget.NewsHeader;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.util2.FragmentUtils;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.transsnet.news.more.common.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class LinesupFragment extends LazyBaseFragment implements OnRefreshListener {

    /**
     * Bundle key shared by newInstance and onCreate; both must use the same string or match stays
     * null.
     */
    private static final String MATCH = "match";

    /**
     * Null when the fragment was created without arguments; loadData then only reports the view
     * event and fetches nothing.
     */
    private Match match;
    private LinesupLayout linesupLayoutHome;
    private LinesupLayout linesupLayoutAway;
    private RecyclerView rySubsHome;
    private RecyclerView rySubsAway;
    private RecyclerView ryAbsenceHome;
    private RecyclerView ryAbsenceAway;
    private NewsHeader newsHeader;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Guards the analytics report in loadData: once it is true, later refreshes and retries skip
     * the report.
     */
    public boolean isReoprt;

    /**
     * Built in onCreateView; its loadLayout is the view returned as the fragment root, and it
     * switches between loading, not-available, retry and content.
     */
    private LoadService loadService;

    public LinesupFragment() {
        // Required empty public constructor
    }

    /**
     * Parcels the Match into the arguments so it is restored with the fragment instead of living
     * only in a field.
     */
    public static Fragment newInstance(Match param1) {
        LinesupFragment fragment = new LinesupFragment();
        Bundle args = new Bundle();
        args.putParcelable(MATCH, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            match = getArguments().getParcelable(MATCH);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_match_linesup, container, false);
        // These three state views are the only ones showCallback names in this fragment;
        // LoadingStateView shows first until loadData resolves.
        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingStateView())
                .addCallback(new TitleOnlyStateView(R.string.data_not_available_now))
                .addCallback(new RetryStateView());
        builder.defaultCallback = LoadingStateView.class;
        // The reload listener is the retry path: it shows loading again and refetches. It reads
        // loadService, which is assigned before any tap can happen.
        loadService = builder.build()
                .register(inflate, v -> {
                    loadService.showCallback(LoadingStateView.class);
                    loadData();
                });
        // The wrapper layout, not the raw inflated view, becomes the root so the state views can
        // replace the content.
        return loadService.loadLayout;
    }

    @Override
    protected void initView(View view) {
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setOnRefreshListener(this);
        newsHeader = view.findViewById(R.id.newsHeader);
        newsHeader.setLoadingText(getString(R.string.loading_more));
        linesupLayoutHome = view.findViewById(R.id.linesup_layout_home);
        linesupLayoutAway = view.findViewById(R.id.linesup_layout_away);
        rySubsHome = view.findViewById(R.id.ry_subs_home);
        rySubsAway = view.findViewById(R.id.ry_subs_away);
        ryAbsenceHome = view.findViewById(R.id.ry_absence_home);
        ryAbsenceAway = view.findViewById(R.id.ry_absence_away);
        // Nested scrolling is turned off on all four lists so they do not take scroll gestures as
        // nested children.
        rySubsHome.setNestedScrollingEnabled(false);
        rySubsAway.setNestedScrollingEnabled(false);
        ryAbsenceHome.setNestedScrollingEnabled(false);
        ryAbsenceAway.setNestedScrollingEnabled(false);

        // Not focusable, so these lists do not take focus when their adapters are set.
        rySubsHome.setFocusable(false);
        rySubsAway.setFocusable(false);
        ryAbsenceHome.setFocusable(false);
        ryAbsenceAway.setFocusable(false);
    }

    /**
     * Requires getHome() and getAway() to be non-null. onNext checks both before calling this.
     */
    private void bind(LinesupBean data) {
        // New adapters are built on every bind, so a refresh replaces each list rather than
        // appending to it.
        SubsAdapter subsAdapterHome = new SubsAdapter(data.getHome().getSub());
        rySubsHome.setAdapter(subsAdapterHome);
        SubsAdapter subsAdapterAway = new SubsAdapter(data.getAway().getSub());
        rySubsAway.setAdapter(subsAdapterAway);

        AbsenceAdapter absenceAdapterHome = new AbsenceAdapter(data.getHome().getAbsence());
        AbsenceAdapter absenceAdapterAway = new AbsenceAdapter(data.getAway().getAbsence());
        ryAbsenceHome.setAdapter(absenceAdapterHome);
        ryAbsenceAway.setAdapter(absenceAdapterAway);
        // Both formations are needed for the starter layouts; if either is empty both are hidden,
        // while the subs and absence lists set above stay filled.
        if (TextUtils.isEmpty(data.getHome().getFormation()) || TextUtils.isEmpty(data.getAway().getFormation())) {
            linesupLayoutHome.setVisibility(View.GONE);
            linesupLayoutAway.setVisibility(View.GONE);
            return;
        }

        // Team names come from the Match passed in, not from the lineup response.
        linesupLayoutHome.setAdapter(new StartersAdapter(data.getHome().getStart()));
        linesupLayoutAway.setAdapter(new StartersAdapter(data.getAway().getStart()));
        linesupLayoutHome.setTeamName(match.getHomeName());
        linesupLayoutAway.setTeamName(match.getAwayName());
    }

    @Override
    protected void loadData() {
        // Reporting comes before the null check, so a fragment without a match still reports once,
        // with an empty item id.
        if (!isReoprt) {
            isReoprt = true;
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.itemId = match != null ? match.getMatchId() : "";
            builder.fromType = "linesup";
            builder.action = "03";
            builder.referrer = "match_detail";
            builder.sourceType = "3";
            AnalyticsReporter.reportEvent(builder.build());
        }
        if (match == null) {
            return;
        }
        ApiFactory.createService(FootballApiService.class).lineups(match.getMatchId())
                .compose(IoMainTransformer.INSTANCE)
                .doOnNext(new Consumer<BaseResponse<LinesupBean>>() {
                    @Override
                    public void accept(BaseResponse<LinesupBean> response) throws Exception {
                        // Any bizCode other than 10000 becomes an error here, so it reaches
                        // onError and the retry state instead of onNext.
                        if (response.bizCode != 10000) {
                            throw  new RuntimeException("code err");
                        }
                    }
                })
                .subscribe(new Observer<BaseResponse<LinesupBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<LinesupBean> response) {
                        // The response can arrive after the fragment is gone; each callback checks
                        // FragmentUtils.isAlive first so views are not touched then.
                        if (!FragmentUtils.isAlive(LinesupFragment.this)) {
                            return;
                        }
                        LinesupBean data = response.data;
                        // The data counts as available only if the away side is present and the
                        // home side has at least one starter.
                        if (data == null || data.getHome()== null || data.getAway() == null || data.getHome().getStart() == null || data.getHome().getStart().isEmpty()) {
                            loadService.showCallback(TitleOnlyStateView.class);
                            return;
                        }
                        loadService.showSuccess();
                        bind(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!FragmentUtils.isAlive(LinesupFragment.this)) {
                            return;
                        }
                        // Network failures and the bizCode error thrown in doOnNext both end here;
                        // the retry view's tap goes through the reload listener in onCreateView.
                        loadService.showCallback(RetryStateView.class);
                    }

                    @Override
                    public void onComplete() {
                        if (!FragmentUtils.isAlive(LinesupFragment.this)) {
                            return;
                        }
                        // Ends the pull-to-refresh animation once the stream completes.
                        smartRefreshLayout.finishRefresh();
                    }
                });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadData();
    }
}
