/*
 * Binds MatchListData into a RecyclerView of matches with a view-more link. initView finds both
 * views, turns off focus and nested scrolling on the list and adds a spacing decoration once. Each
 * refresh builds a new MatchAdapter over the row's matches with the fixed tag second_match and
 * installs a MatchViewMoreListener, which calls back into onViewMoreClick to report the tap and
 * open MatchListActivity.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.fentedex.news.adapter.MatchAdapter;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.football.activity.MatchListActivity;
import com.fentedex.news.football.data.Match;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.widget.decoration.SpaceItemDecoration;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class MatchListHolder extends ArticleViewHolder2<MatchListData> {

    RecyclerView matchList;

    LinearLayout viewMoreLayout;

    public MatchListHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void refresh() {
        List<Match> matches = data.matches;
        MatchAdapter adapter = new MatchAdapter(activity, fragment, matches, "second_match");
        matchList.setAdapter(adapter);
        // A new listener is created per bind; it only holds this holder and calls back into it.
        viewMoreLayout.setOnClickListener(new MatchViewMoreListener(this));
    }

    /**
     * Package-private so MatchViewMoreListener in the same package can call it; the report is sent
     * before the screen opens.
     */
    final void onViewMoreClick() {
        AnalyticsReporter.reportNewsEvent(null, "3", "football_view_more", null);
        MatchListActivity.start(activity);
    }

    @Override
    public final void initView(@NonNull View view) {
        matchList = (RecyclerView) view.findViewById(R.id.rv_recommend_matches);
        viewMoreLayout = (LinearLayout) view.findViewById(R.id.tv_view_more);
        // Disabling focus and nested scrolling lets the outer feed handle scrolling for this inner
        // list.
        matchList.setFocusable(false);
        matchList.setNestedScrollingEnabled(false);
        // Three dp sizes (1, 16, 16) are converted to pixels for the activity's density; this is
        // done in initView because addItemDecoration stacks another decoration on every call.
        SpaceItemDecoration divider = new SpaceItemDecoration(matchList.getContext(), DimenUtils.dpToPx(activity, 1), DimenUtils.dpToPx(activity, 16), DimenUtils.dpToPx(activity, 16));
        matchList.addItemDecoration(divider);
    }

    @Override
    public final void bindPayloads(List payloads) {

    }
}
