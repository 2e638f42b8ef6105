/*
 * Shows a team's squad as one list grouped by player role, with pull-to-refresh. newInstance puts
 * the follow id in the arguments, and onCreateView reads it and wraps the layout in a LoadService
 * that starts on loading. loadData sends an analytics event once per instance and fetches the
 * team's players. parseData flattens a usable response into a single list, stamping each player
 * with its group's role. bindView then attaches an adapter and a grouped header decoration keyed
 * on that role. Both the retry action and a pull-down refresh rerun loadData.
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
import com.fentedex.news.football.adapter.TeamPlayerAdapter;
import com.fentedex.news.football.data.TeamPlayer;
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
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class TeamPlayerFragment extends LazyBaseFragment implements OnRefreshListener {

    /**
     * The only argument key, written by newInstance and read in onCreateView.
     */
    private static final String FOLLOW_LABEL_DATA = "followLabelData";

    private String followId;
    private NewsHeader newsHeader;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView ryPlayer;
    private LoadService loadService;
    /**
     * Set on the first loadData call so neither retry nor pull-to-refresh reports the view event
     * again.
     */
    public boolean isReoprt;

    public static Fragment newInstance(String mFollowId) {
        TeamPlayerFragment fragment = new TeamPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FOLLOW_LABEL_DATA, mFollowId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments are read here rather than in onCreate, so followId stays null until the
        // view has been created.
        if (getArguments() != null) {
            followId = getArguments().getString(FOLLOW_LABEL_DATA);
        }
        View view = inflater.inflate(R.layout.fragment_team_player, container, false);

        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new EmptyCallback(R.drawable.football, R.string.data_not_available_now))
                .addCallback(new ErrorCallback());

        builder.defaultCallback = LoadingCallback.class;
        // Retry switches back to the loading view before rerunning loadData, so the user sees
        // progress while the request is in flight.
        loadService = builder.build().register(view, view1 -> {
            loadService.showCallback(LoadingCallback.class);
            loadData();
        });

        return loadService.rootView;
    }

    /**
     * Registering this fragment as the refresh listener routes a pull-down to onRefresh, which
     * reloads the data.
     */
    @Override
    protected void initView(View view) {
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setOnRefreshListener(this);
        newsHeader = view.findViewById(R.id.newsHeader);
        newsHeader.setLoadingText(getString(R.string.loading_more));
        ryPlayer = view.findViewById(R.id.ry_player);
    }

    /**
     * Runs after each successful non-empty response, on the first load and on every refresh.
     */
    private void bindView(List<TeamPlayer> list) {

        final ArrayList<TeamPlayer.PlayersBean> playerList = parseData(list);

        final Context context = getContext();
        // Without a context nothing is bound, although the roles have already been written into
        // the player objects by parseData.
        if (context == null) return;

        // The decoration groups rows by the role string of each position and inflates a header
        // TextView showing that role; header height is 24dp and the divider 1dp, both converted to
        // pixels.
        GroupDecoration groupDecoration = GroupDecoration.Builder.create(new DecorationCallback() {
            @Override
            public String getGroupId(int position) {
                return playerList.get(position).role;
            }

            @Override
            public View getGroupFirstView(int position) {
                TextView head = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_h2h_header, null, false);
                head.setText(playerList.get(position).role);
                return head;
            }
        })
                .setHeaderHeight(DensityUtils.dpToPx(context, 24))
                .setDividerHeight(DensityUtils.dpToPx(context, 1))
                .setBackgroundColor(getResources().getColor(R.color.pale_grey))
                .build().itemDecoration;

        TeamPlayerAdapter adapter = new TeamPlayerAdapter(playerList);
        // Refreshing calls bindView again, so the previous decoration is removed rather than
        // stacking a second one onto the list. The adapter is also replaced on every bind.
        if (ryPlayer.getItemDecorationCount() > 0) {
            ryPlayer.removeItemDecorationAt(0);
        }
        ryPlayer.addItemDecoration(groupDecoration);
        ryPlayer.setAdapter(adapter);
    }

    @NonNull
    private ArrayList<TeamPlayer.PlayersBean> parseData(List<TeamPlayer> list) {
        // Flattens the grouped response into one list in server order. For example, a group with
        // role A holding 2 players and a group with role B holding 3 gives 5 entries: the first
        // two tagged A, the last three tagged B.
        ArrayList<TeamPlayer.PlayersBean> playerList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            TeamPlayer teamPlayer = list.get(i);
            List<TeamPlayer.PlayersBean> players = teamPlayer.getPlayers();
            for (int j = 0; j < players.size(); j++) {
                // The role is written into the response's own player objects, so the grouping
                // decoration can read it per row.
                players.get(j).role = teamPlayer.getRole();
            }
            playerList.addAll(players);
        }
        return playerList;
    }

    @Override
    protected void loadData() {

        if (!isReoprt) {
            isReoprt = true;

            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.itemId = followId;
            builder.fromType = "players";
            builder.action = "03";
            builder.referrer = "team_detail";
            builder.sourceType = "3";
            AnalyticsReporter.reportEvent(builder.build());
        }

        // Only null stops the request; an empty followId is still sent to the service.
        if (followId == null) {
            return;
        }

        FootballApiService service = ApiFactory.createService(FootballApiService.class);
        service.teamPlayers(followId)
                .compose(IoMainTransformer.INSTANCE)
                .doOnNext(new Consumer<BaseResponse<List<TeamPlayer>>>() {
                    @Override
                    public void accept(BaseResponse<List<TeamPlayer>> response) throws Exception {
                        // A throw here reaches onError, so any bizCode other than 10000 shows the
                        // error view.
                        if (response.bizCode != 10000) {
                            throw new RuntimeException("code err");
                        }
                    }
                })
                .subscribe(new Observer<BaseResponse<List<TeamPlayer>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<List<TeamPlayer>> response) {

                        // 当前Fragment是否处于激活状态
                        if (!FragmentUtils.isFragmentActive(TeamPlayerFragment.this)) {
                            return;
                        }

                        List<TeamPlayer> data = response.data;

                        // A null or empty player list shows the empty view with the
                        // data-not-available text instead of an empty list.
                        if (data == null || data.isEmpty()) {
                            loadService.showCallback(EmptyCallback.class);
                            return;
                        }
                        loadService.showSuccess();

                        // The content view is shown before binding, so the list becomes visible as
                        // soon as the adapter is set.
                        bindView(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当前Fragment是否处于激活状态
                        if (!FragmentUtils.isFragmentActive(TeamPlayerFragment.this)) {
                            return;
                        }
                        loadService.showCallback(ErrorCallback.class);
                    }

                    @Override
                    public void onComplete() {
                        // 当前Fragment是否处于激活状态
                        if (!FragmentUtils.isFragmentActive(TeamPlayerFragment.this)) {
                            return;
                        }
                        // onComplete follows a delivered response, so the pull-to-refresh
                        // indicator stops after the list is bound or the empty view is shown.
                        smartRefreshLayout.finishRefresh();
                    }
                });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh reuses the normal load path; the analytics event is not repeated because
        // isReoprt is already true.
        loadData();
    }
}
