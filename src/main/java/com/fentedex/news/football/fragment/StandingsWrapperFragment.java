/*
 * Loads a football standings table for one followed league or team and shows it inside a
 * state-switching container. newInstance stores the follow id and business type as arguments, and
 * onCreate reads them back. onCreateView wraps the layout in a LoadService that starts on its
 * loading view. loadData sends an analytics event once per fragment instance and requests the
 * standings. On a usable response it switches to the content view and adds a league or cup child
 * fragment into the wrapper frame; error, empty and retry states all go through the same
 * LoadService.
 */
package com.fentedex.news.football.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fentedex.common.mvpbase.LazyBaseFragment;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.football.data.FootballStandings;
import com.fentedex.news.football.net.FootballApiService;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.util2.FragmentUtils;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.widget.loadstate.callback.NetworkErrorCallback;
import com.transsnet.news.more.common.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class StandingsWrapperFragment extends LazyBaseFragment {

    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same constant or the value
     * reads back as null.
     */
    private static final String BIZ_TYPE = "BIZ_TYPE";
    private static final String FOLLOW_ID = "FOLLOW_ID";

    /**
     * Values callers pass as bizType; loadData compares against the literal strings "1" and "2",
     * which equal these.
     */
    public static final String LEAGUE = "1";
    public static final String TEAM = "2";

    private FrameLayout wrapper;

    private String followId;
    private String bizType;
    private LoadService loadService;
    /**
     * Set on the first loadData call, so the view event is reported once per fragment instance
     * even when loadData runs again on retry.
     */
    public boolean isReoprt;

    /**
     * Storing both values in the arguments Bundle lets them survive the system recreating the
     * fragment, since onCreate reads them back from there.
     */
    public static StandingsWrapperFragment newInstance(String followId, String bizType) {
        Bundle bundle = new Bundle();
        bundle.putString(FOLLOW_ID, followId);
        bundle.putString(BIZ_TYPE, bizType);
        StandingsWrapperFragment fragment = new StandingsWrapperFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and loadData then skips the network request.
        if (getArguments() != null) {
            followId = getArguments().getString(FOLLOW_ID);
            bizType = getArguments().getString(BIZ_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_standings_wrapper, container, false);

        initView(view);
        // Loading is made the default so the screen shows the loading view until the first
        // response arrives; the empty view pairs the football drawable with the
        // no-recent-standings text.
        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new NetworkErrorCallback())
                .addCallback(new EmptyCallback(R.drawable.football, R.string.no_recent_standings))
                .addCallback(new ErrorCallback());
        builder.defaultCallback = LoadingCallback.class;
        // Retry from an error view shows loading again and reruns loadData; the analytics event is
        // not sent again because isReoprt is already true.
        loadService = builder.build().register(view, new LoadCallback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                loadService.showCallback(LoadingCallback.class);
                loadData();
            }
        });
        // The LoadService root is returned instead of the inflated view so the state views can be
        // swapped over the content.
        return loadService.rootView;
    }

    @Override
    protected void initView(View view) {
        wrapper = view.findViewById(R.id.wrapper);
    }

    @Override
    protected void loadData() {

        // This runs before the id check below, so the event is sent even when followId or bizType
        // is empty.
        if (!isReoprt) {
            isReoprt = true;

            // For example, bizType "2" reports fromType "table" with referrer "team_detail"; any
            // bizType other than "1" or "2" sends nothing.
            if ("1".equals(bizType)) {
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = followId;
                builder.fromType = "standings";
                builder.action = "03";
                builder.referrer = "league_detail";
                builder.sourceType = "3";
                AnalyticsReporter.reportEvent(builder.build());
            } else if ("2".equals(bizType)) {
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = followId;
                builder.fromType = "table";
                builder.action = "03";
                builder.referrer = "team_detail";
                builder.sourceType = "3";
                AnalyticsReporter.reportEvent(builder.build());

            }
        }

        // If either value is missing, no request is made, so nothing moves the screen off the
        // loading view.
        if (TextUtils.isEmpty(followId) || TextUtils.isEmpty(bizType)) {
            return;
        }

        FootballApiService service = ApiFactory.createService(FootballApiService.class);
        service.standings(followId, bizType)
                .compose(IoMainTransformer.INSTANCE)
                .doOnNext(new Consumer<BaseResponse<FootballStandings>>() {
                    @Override
                    public void accept(BaseResponse<FootballStandings> response) throws Exception {
                        // A throw here is delivered by RxJava to onError, so any response whose
                        // bizCode is not 10000 shows the error view instead of data.
                        if (response.bizCode != 10000) {
                            throw new RuntimeException("code err");
                        }
                    }
                })
                .subscribe(new Observer<BaseResponse<FootballStandings>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<FootballStandings> response) {
                        // 当前Fragment是否处于激活状态
                        if (!FragmentUtils.isFragmentActive(StandingsWrapperFragment.this)) {
                            return;
                        }
                        FootballStandings data = response.data;

                        int competitionType = data.getCompetitionType();

                        // 计分类型: 0. 无积分 1.联赛 2.杯赛
                        if (competitionType == 0 ||
                                competitionType == 1 && data.getLeague() == null || competitionType == 2 && data.getCup() == null) {
                            loadService.showCallback(EmptyCallback.class);
                            return;
                        }
                        // showSuccess swaps the LoadService to the content layout that holds the
                        // wrapper frame the child is added into.
                        loadService.showSuccess();
                        initFragment(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当前Fragment是否处于激活状态
                        if (!FragmentUtils.isFragmentActive(StandingsWrapperFragment.this)) {
                            return;
                        }
                        // Both transport failures and the bizCode check from doOnNext end up on
                        // this view.
                        loadService.showCallback(ErrorCallback.class);
                    }

                    @Override
                    public void onComplete() {
                        // 当前Fragment是否处于激活状态
                        if (!FragmentUtils.isFragmentActive(StandingsWrapperFragment.this)) {
                            return;
                        }
                    }
                });
    }

    /**
     * Adds one standings child into the wrapper frame through the child fragment manager, so the
     * child follows this fragment's lifecycle.
     */
    private void initFragment(FootballStandings data) {
        // 当前Fragment是否处于激活状态
        if (!FragmentUtils.isFragmentActive(this)) {
            return;
        }

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();

        // 计分类型: 0. 无积分 1.联赛 2.杯赛
        int competitionType = data.getCompetitionType();

        if (1 == competitionType) {
            // The league list is copied into a new ArrayList before it is passed, while the cup
            // data is passed as is; each tag identifies the child within the child fragment
            // manager.
            transaction.add(R.id.wrapper, LeagueMatchStandingsFragment.newInstance(followId,
                    new ArrayList<>(data.getLeague())), "LeagueMatchStandingsFragment");
        } else if (2 == competitionType) {
            transaction.add(R.id.wrapper,
                    CupMatchStandingsFragment.newInstance(followId, data.getCup()),
                    "CupMatchStandingsFragment");
        }

        // commitAllowingStateLoss does not throw when the parent's state is already saved, which a
        // late response could otherwise trigger; the cost is that this add can be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
