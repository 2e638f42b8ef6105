/*
 * Renders a horizontal strip of headlines with a more link. initView caches the child views;
 * refresh wires both more controls to this holder and, on first bind only, creates the adapter, a
 * horizontal layout manager and a snap helper, later just handing new headlines to the same
 * adapter. onClick opens HeadlineActivity for the presenter's channel and reports the tap, tagged
 * football_tab when hosted by FootballTabFragment and with the holder's channelId otherwise.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.activity.HeadlineActivity;
import com.fentedex.news.adapter.HorizontalListAdapter;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.channel.AnalyticsManager;
import com.fentedex.news.data.HeadlineBean;
import com.fentedex.news.football.widget.SnapScrollHelper;
import com.fentedex.news.fragment.FootballTabFragment;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class HeadlineHolder extends ArticleViewHolder2<HeadlineBean> implements View.OnClickListener {

    View container;
    RecyclerView headlineList;
    TextView moreText;
    ImageView moreIcon;

    /**
     * Null until the first refresh; its being set is what stops the layout manager and snap helper
     * from being attached again on later binds.
     */
    private HorizontalListAdapter headlineAdapter;

    public HeadlineHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void refresh() {
        // Reattached on every bind, which simply replaces the same listener.
        moreText.setOnClickListener(this);
        moreIcon.setOnClickListener(this);

        if (headlineAdapter == null) {
            headlineAdapter = new HorizontalListAdapter(activity, fragment);
            headlineAdapter.setData(channelId, data.headlines);
            headlineList.setAdapter(headlineAdapter);

            // The default vertical orientation is overridden so headlines scroll sideways.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            headlineList.setLayoutManager(layoutManager);
            // Attaches snapping behavior to the list so scrolling settles on an item.
            SnapScrollHelper snapScrollHelper = new SnapScrollHelper();
            snapScrollHelper.attachToRecyclerView(headlineList);
        } else {
            headlineAdapter.setData(channelId, data.headlines);
        }
    }

    @Override
    public final void initView(@NonNull View view) {
        container = view;
        moreText = (TextView) view.findViewById(R.id.tv_more);
        moreIcon = (ImageView) view.findViewById(R.id.iv_more);
        headlineList = (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Only the two more views have this listener, so other ids do nothing.
        if (id == R.id.iv_more || id == R.id.tv_more) {
            // Navigation uses the presenter's channel id and its mapped name, while the report
            // below uses this holder's channelId field.
            HeadlineActivity.start(activity, presenter.getChannelId(), AnalyticsManager.getChannelName(presenter.getChannelId()));
            if (fragment instanceof FootballTabFragment) {
                AnalyticsReporter.reportNewsEvent("football_tab", null, "0", "headline_read_more", "headline");
            } else {
                AnalyticsReporter.reportNewsEvent(channelId, null, "0", "headline_read_more", "headline");
            }
        }
    }

    @Override
    public final void bindPayloads(List<Object> payloads) {

    }
}
