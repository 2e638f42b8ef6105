/*
 * Shows one football match from a ListArticle in a nested RecyclerView. Each refresh builds a new
 * MatchAdapter over a one-item list, tagged "feed_match" with the channel id. It adds spacing once
 * per holder and turns off focus and nested scrolling, so the inner list does not take focus or
 * scroll on its own. bindPayloads redraws whatever adapter is set without building a new one.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.adapter.MatchAdapter;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.football.data.Match;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.widget.decoration.SpaceItemDecoration;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public final class RecommendMatchesHolder extends ArticleViewHolder2<ListArticle> {
    RecyclerView recyclerView;
    private SpaceItemDecoration spaceDecoration;

    public RecommendMatchesHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public void initView(@NonNull View itemView) {
        recyclerView = itemView.findViewById(R.id.rv_recommend_matches);
    }

    @Override
    public void refresh() {
        List<Match> matches = new ArrayList<>();
        // The list always has exactly one entry, even when footballMatch is null.
        matches.add(data.footballMatch);
        MatchAdapter matchAdapter = new MatchAdapter(activity, fragment, matches, "feed_match", channelId);
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);
        int space1dp = DimenUtils.dpToPx(activity, 1);
        int space16dp = DimenUtils.dpToPx(activity, 16);
        // The item decoration is added only once per holder, so rebinding the same recycled
        // view keeps a single set of 1dp and 16dp spacing values.
        if (spaceDecoration == null) {
            spaceDecoration = new SpaceItemDecoration(recyclerView.getContext(), space1dp, space16dp, space16dp);
            recyclerView.addItemDecoration(spaceDecoration);
        }
        recyclerView.setAdapter(matchAdapter);
    }

    @Override
    public void bindPayloads(List payloads) {
        // Before the first refresh there is no adapter, so a payload then does nothing.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if( adapter != null ) {
            adapter.notifyDataSetChanged();
        }
    }
}
