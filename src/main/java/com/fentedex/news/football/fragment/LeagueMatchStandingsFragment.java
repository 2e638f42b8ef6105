/*
 * Shows league standings that the caller supplies rather than fetches. newInstance packs a follow
 * id and a Standings list into the arguments, and onCreate reads them back. onCreateView prepares
 * the RecyclerView through initView and wraps it in a LoadService that starts in the loading
 * state. loadData then shows either the empty state or a StandingsAdapter2 over that list.
 */
package com.fentedex.news.football.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.common.util.DensityUtils;
import com.fentedex.common.mvpbase.LazyBaseFragment;
import com.fentedex.news.football.adapter.StandingsAdapter2;
import com.fentedex.news.football.data.Standings;
import com.fentedex.news.widget.decoration.SpaceItemDecoration;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.widget.loadstate.callback.NetworkErrorCallback;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;

public class LeagueMatchStandingsFragment extends LazyBaseFragment {

    private static final String FOLLOW_ID = "followId";
    private static final String LEAGUE = "LEAGUE";
    private Activity mActivity;
    private String followId;
    private ArrayList<Standings> league;
    private RecyclerView mRecyclerView;
    private LoadService loadService;

    public static LeagueMatchStandingsFragment newInstance(String followId, ArrayList<Standings> league) {
        Bundle args = new Bundle();
        args.putString(FOLLOW_ID, followId);
        args.putParcelableArrayList(LEAGUE, league);
        LeagueMatchStandingsFragment fragment = new LeagueMatchStandingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity. initView uses mActivity for the
        // LinearLayoutManager, so attachment has to happen before the view is created.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            followId = getArguments().getString(FOLLOW_ID);
            league = getArguments().getParcelableArrayList(LEAGUE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_league_match_standings, container, false);
        // initView runs on the inflated view before it is wrapped, so the RecyclerView has its
        // layout manager before any loadData call.
        initView(view);

        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new NetworkErrorCallback())
                .addCallback(new EmptyCallback(R.drawable.football, R.string.no_recent_standings))
                .addCallback(new ErrorCallback());
        builder.defaultCallback = LoadingCallback.class;
        // Retry shows loading and then rebinds the same argument list; no request is made.
        loadService = builder.build()
                .register(view, ry -> {
                    loadService.showCallback(LoadingCallback.class);
                    loadData();
                });
        return loadService.rootView;
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = view.findViewById(R.id.rv_league_standings);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        Context context = getContext();
        if (context != null) {
            // One 1dp spacing decoration is added per view creation; without a context the list
            // gets no spacing.
            SpaceItemDecoration decoration = new SpaceItemDecoration(context, DensityUtils.dp2px(context, 1),0,0);
            mRecyclerView.addItemDecoration(decoration);
        }
    }

    @Override
    protected void loadData() {
        // With no list in the arguments it returns at once, leaving the default loading state on
        // screen.
        if (league == null) {
            return;
        }
        if (league.isEmpty()) {
            loadService.showCallback(EmptyCallback.class);
            return;
        }
        // Each call builds a fresh adapter over the same list, so a retry simply replaces the
        // previous one.
        loadService.showSuccess();
        StandingsAdapter2 adapter = new StandingsAdapter2(league);
        mRecyclerView.setAdapter(adapter);
    }

}
