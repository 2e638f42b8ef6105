/*
 * Shows a cup's knockout matches and group tables in one list with sticky two-level headers, built
 * only from a cup object passed in the fragment arguments, with no network request. newInstance
 * stores the follow id and cup in a Bundle, and onCreate reads them back. onCreateView wraps the
 * layout in a load-state service that starts on the loading view; its retry handler shows loading
 * again and calls loadData. loadData shows the empty view unless both the group and playoff lists
 * have entries, then parseData flattens the cup into one list of wrappers. Both header decorations
 * and the adapter index that same list by position, so the three must stay in step.
 */
package com.fentedex.news.football.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.common.mvpbase.LazyBaseFragment;
import com.fentedex.common.util.DensityUtils;
import com.fentedex.news.football.adapter.StandingsAdapter;
import com.fentedex.news.football.data.FootballStandings;
import com.fentedex.news.football.data.Match;
import com.fentedex.news.football.data.StandingsBeanWrapper;
import com.fentedex.news.football.widget.NewsHeader;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.widget.decoration.callback.DecorationCallback;
import com.fentedex.news.widget.decoration.header.GroupHeaderDecoration;
import com.fentedex.news.widget.decoration.header.SubGroupHeaderDecoration;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.widget.loadstate.callback.NetworkErrorCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public class CupMatchStandingsFragment extends LazyBaseFragment {
    private static final String FOLLOW_ID = "followId";
    private static final String CUPBEAN = "CupBean";
    private String followId;
    /**
     * The screen's only data source. parseData writes formatted start-time strings into its
     * playoff matches, so those objects are changed in place.
     */
    private FootballStandings.CupBean cup;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private NewsHeader newsHeader;
    private LoadService loadService;

    /**
     * The cup goes through putParcelable, so it is restored with the arguments when the system
     * recreates the fragment.
     */
    public static CupMatchStandingsFragment newInstance(String followId, FootballStandings.CupBean cup) {
        Bundle args = new Bundle();
        args.putString(FOLLOW_ID, followId);
        args.putParcelable(CUPBEAN, cup);
        CupMatchStandingsFragment fragment = new CupMatchStandingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, cup stays null and loadData returns at once, leaving whatever state
        // view is showing.
        if (getArguments() != null) {
            followId = getArguments().getString(FOLLOW_ID);
            cup = getArguments().getParcelable(CUPBEAN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cup_match_standing, container, false);
        initView(view);

        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new NetworkErrorCallback())
                .addCallback(new EmptyCallback(R.drawable.football, R.string.no_recent_standings))
                .addCallback(new ErrorCallback((byte) 0));
        builder.defaultCallback = LoadingCallback.class;
        loadService = builder.build()
                .register(view, (v) -> {
                    loadService.showCallback(LoadingCallback.class);
                    loadData();
                });

        return loadService.loadLayout;
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = (RecyclerView)view.findViewById(R.id.ry_standing);
        smartRefreshLayout = (SmartRefreshLayout)view.findViewById(R.id.smartRefreshLayout);
        newsHeader = (NewsHeader)view.findViewById(R.id.newsHeader);
        newsHeader.setLoadingText(getString(R.string.loading_more));
        // Pull-down is turned off because the data is fixed in the arguments; the header only gets
        // its loading text.
        smartRefreshLayout.setEnableRefresh(false);
    }

    @Override
    protected void loadData() {
        if (cup == null) {
            return;
        }
        // Both lists must have entries. A cup with groups but no playoff matches, or the reverse,
        // shows the empty view instead of a partial list.
        if (cup.getGroup() == null || cup.getGroup().isEmpty() || cup.getPlayoff() == null || cup.getPlayoff().isEmpty()) {
            loadService.showCallback(EmptyCallback.class);
            return;
        }
        // Switches to the content view before the list is built. parseData throws
        // NumberFormatException if a playoff start time is not a decimal long.
        loadService.showSuccess();
        ArrayList<StandingsBeanWrapper> mDatas = parseData(cup);

        Context context = getContext();
        if(context == null){
            return;
        }
        GroupHeaderDecoration groupHeader = getGroupDecoration(mDatas,context);
        SubGroupHeaderDecoration subGroupHeader = getSubGroupDecoration(mDatas,context);
        StandingsAdapter standingsAdapter = new StandingsAdapter(mDatas);
        // The retry handler can run loadData again. This count check keeps a single pair of
        // decorations instead of adding a new pair on each call, so the pair from the first call
        // stays in use.
        if(mRecyclerView.getItemDecorationCount() == 0){
            // RecyclerView calls decorations in the order they were added, so the group header is
            // handled after the sub-group header.
            mRecyclerView.addItemDecoration(subGroupHeader);
            mRecyclerView.addItemDecoration(groupHeader);
        }
        mRecyclerView.setAdapter(standingsAdapter);
    }

    /**
     * Builds the sticky top-level header from each wrapper's group field, which is the
     * playoff-stage or group-stage label. It is 40dp tall with 24dp left padding, converted to
     * pixels for this context.
     */
    private GroupHeaderDecoration getGroupDecoration(List<StandingsBeanWrapper> mDatas, Context context){
        DecorationCallback callback = new DecorationCallback() {
            @Override
            public String getHeaderText(int position) {
                return mDatas.get(position).group;
            }

            @Override
            public View createHeaderView(int position) {
                // Inflated with no parent. The layout's root must be a TextView, or the cast
                // throws ClassCastException.
                TextView textView  =
                        (TextView) LayoutInflater.from(context).inflate(R.layout.item_standings_match_group,null,false);
                textView.setText(mDatas.get(position).group);
                return textView;
            }
        };
        GroupHeaderDecoration.Builder builder = new GroupHeaderDecoration.Builder(callback);
        int headHeight = DensityUtils.dp2px( context, 40);
        GroupHeaderDecoration.setHeaderHeight(builder.decoration, headHeight);
        int headerText = DensityUtils.dp2px( context, 24);
        GroupHeaderDecoration.setHeadPaddingLeft(builder.decoration, headerText);
        builder.decoration.header.sticky = true;
        return  builder.decoration;
    }
    /**
     * Builds the sticky second-level header from subGropup, which is the formatted match date for
     * playoff rows and the group name for group rows. It has a pale grey background, a 1dp
     * divider, 40dp height and 24dp left padding.
     */
    private SubGroupHeaderDecoration getSubGroupDecoration(List<StandingsBeanWrapper> mDatas, Context context ){
        DecorationCallback callback = new DecorationCallback() {
            @Override
            public String getHeaderText(int position) {
                return mDatas.get(position).subGropup;
            }

            @Override
            public View createHeaderView(int position) {
                TextView textView  =
                        (TextView)LayoutInflater.from(context).inflate(R.layout.layout_h2h_header,null,false);
                textView.setText(mDatas.get(position).subGropup);
                return textView;
            }
        };
        SubGroupHeaderDecoration.Builder builder = new SubGroupHeaderDecoration.Builder(callback);

        int headerColor = getResources().getColor(R.color.pale_grey);
        SubGroupHeaderDecoration.setHeaderColor(builder.decoration, headerColor);
        SubGroupHeaderDecoration.getDividerPaint(builder.decoration)
                .setColor(SubGroupHeaderDecoration.getDividerColor(builder.decoration));
        int dividerHeight = DensityUtils.dp2px( context, 1);
        SubGroupHeaderDecoration.setDividerHeight(builder.decoration, dividerHeight);
        int headHeight = DensityUtils.dp2px( context, 40);
        SubGroupHeaderDecoration.setHeaderHeight(builder.decoration, headHeight);
        int headerText = DensityUtils.dp2px( context, 24);
        SubGroupHeaderDecoration.setHeadPaddingLeft(builder.decoration, headerText);
        builder.decoration.header.sticky = true;
        return builder.decoration;
    }

    /**
     * Flattens the cup into adapter rows. Playoff matches that have a start time come first, as
     * type 0. Then each group adds one type 2 row with no data, followed by one type 1 row per
     * team. For example, two playoff matches (one without a start time) and one group of four
     * teams give 1 + 1 + 4 = 6 rows.
     */
    private ArrayList<StandingsBeanWrapper> parseData(FootballStandings.CupBean cup){
        ArrayList<StandingsBeanWrapper> mDatas = new ArrayList<>();
        List<Match> playoff = cup.getPlayoff();

        for (int i = 0; i < playoff.size(); i++) {
            Match playoffBean = playoff.get(i);

            String time = playoffBean.getStartTime();
            if(time == null){
                continue;
            }
            // The start time is parsed as a long and formatted twice. One result is a time string
            // stored on the match; the other is a date with ordinal used as the sub-group, so
            // matches on the same date share one sub-group text.
            playoffBean.setStartTimestr(TextFormatter.formatTime(Long.parseLong(time), false));
            StandingsBeanWrapper<Match> standingsBeanWrapper = new StandingsBeanWrapper();
            standingsBeanWrapper.data = playoffBean;
            standingsBeanWrapper.group = getString(R.string.playoff_stage);
            standingsBeanWrapper.subGropup = TextFormatter.formatDateWithOrdinal(Long.parseLong
                    (time));
            standingsBeanWrapper.type = 0;
            mDatas.add(standingsBeanWrapper);
        }
        List<FootballStandings.CupBean.GroupBean> group = cup.getGroup();
        for (int i = 0; i < group.size(); i++) {
            FootballStandings.CupBean.GroupBean groupBean = group.get(i);
            String groupName = groupBean.getGroupName();
            // teams must not be null, or teams.size() below throws NullPointerException.
            List<FootballStandings.CupBean.GroupBean.TeamsBean> teams = groupBean
                    .getTeams();

            // Marker row carrying only the group name, placed before that group's teams. Type 2
            // sets it apart from team rows (1) and playoff rows (0).
            StandingsBeanWrapper<FootballStandings.CupBean.GroupBean.TeamsBean> standingsBeanWrapper = new StandingsBeanWrapper();
            standingsBeanWrapper.group = getString(R.string.group_stage);
            standingsBeanWrapper.subGropup = groupName;
            standingsBeanWrapper.type = 2;
            mDatas.add(standingsBeanWrapper);

            for (int j = 0; j < teams.size(); j++) {
                FootballStandings.CupBean.GroupBean.TeamsBean teamsBean = teams.get(j);

                StandingsBeanWrapper team = new StandingsBeanWrapper<>();
                team.data = teamsBean;
                team.group = getString(R.string.group_stage);
                team.subGropup = groupName;
                team.type = 1;
                mDatas.add(team);
            }
        }
        return mDatas;
    }

}
