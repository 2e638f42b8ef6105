/*
 * Shows a row of football label icons. The entry whose id is "match_list_0_1" is the placeholder
 * that LabelDataCallback puts first; it shows a schedule icon that opens MatchListActivity. Every
 * other entry shows its logo and opens LeagueFollowLableActivity for its id. Clicks go through
 * MatchClickListener and LeagueClickListener, which call the holder's openMatchList and
 * openLeagueDetail, and both of those also log analytics events.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.viewholder.BaseHolder;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.follow.homepage.LeagueFollowLableActivity;
import com.fentedex.news.football.activity.MatchListActivity;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util2.ServiceLocator;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public final class FootballFollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private Fragment fragment;

    public List<FollowLabelData> labels = new ArrayList<>();

    private ImageLoader service;

    /**
     * Copied into each holder's channelId when the holder is created.
     */
    private String from;

    public FootballFollowAdapter(Fragment f, Activity a, String from) {
        service = ServiceLocator.getService(ImageLoader.class);
        this.activity = a;
        this.fragment = f;
        this.from = from;
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_football_follow, parent, false);
        return new FootballFollowViewHolder(this.activity, this.fragment, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FootballFollowViewHolder)holder).bind(position);
    }

    final class FootballFollowViewHolder extends BaseHolder {
        AppCompatImageView icon;

        FootballFollowViewHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View view) {
            super(activity, fragment, view);
            channelId = from;
        }

        @Override
        protected final void initView(@NonNull View itemView) {
            icon = itemView.findViewById(R.id.iv_icon);
        }

        @Override
        protected void onRecycled() {
             // ignore
        }

        @Override
        protected final void bindPayloads(List payloads) {
            // ignore
        }

        @Override
        protected final void bind(final int position) {
            final FollowLabelData data = labels.get(position);
            if ("match_list_0_1".equals(data.id)) {
                icon.setImageResource(R.drawable.ico_schedule);
                icon.setOnClickListener(new MatchClickListener(this, "match_list"));
            } else {
                // The default drawable is set before loadLogoOrPlaceholder, which also receives it
                // as the placeholder, so a recycled icon starts from the default instead of the
                // previous league's logo.
                icon.setImageResource(R.drawable.ic_follow_default);
                FollowManager.getInstance().loadLogoOrPlaceholder(icon, data, R.drawable.ic_follow_default);

                // The display name, not the id, is what travels as ncc_ss_id. It is used only for
                // analytics, while the league page is opened with getId().
                String leagueId = data.getDisplayName();
                icon.setOnClickListener(new LeagueClickListener(this, data, leagueId));
            }
        }

        final void openMatchList(String ncc_ss_id) {
            MatchListActivity.start(mActivity);

            // Logged with "ff_new_" as the first argument and the string as the second; from bind,
            // that string is "match_list".
            AnalyticsReporter.logEvent("ff_new_",ncc_ss_id);
            AnalyticsReporter.reportNewsEvent(null, "3", "first_match_icon","refer_first_accent");
        }

        final void openLeagueDetail(FollowLabelData data, String ncc_ss_id) {
            String id = data.getId();

            LeagueFollowLableActivity.start(mActivity, id);

            // Here the string is joined into the event name with spaces turned into underscores,
            // so a display name "Top League" logs "ff_new_Top_League".
            AnalyticsReporter.logEvent("ff_new_"+ncc_ss_id.replace(" ","_"));
            AnalyticsReporter.reportNewsEvent(null, "3", "first_leagues","refer_first_accent");
        }
    }
}
