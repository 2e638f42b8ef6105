/*
 * Shows a list of follow labels as logo-and-name tiles, and opens either the match schedule or a
 * league page when a logo is tapped. `getItemCount` and every bind read the public `labels` list
 * directly, so the list must hold every position the adapter reports. Binding happens only in
 * `FollowLabelViewHolder.onPositionChanged`. It picks the icon and text and attaches one of two
 * small listener classes, which call back into the holder's `openMatchList` or `openLeague`. Those
 * methods start the target activity and send analytics. `sourceTag` is copied into each holder's
 * inherited `channelId` when the holder is created.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.viewholder.ArticleViewHolder2;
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

public final class FollowLabelAdapter2 extends RecyclerView.Adapter {
    /**
     * Backing data for the adapter. Its size is the item count, and `onPositionChanged` indexes it
     * by adapter position, so callers that change it must keep it in step with what the
     * RecyclerView was told.
     */
    public List<FollowLabelData> labels = new ArrayList<>();

    private ImageLoader followService;
    private Activity activity;
    private Fragment fragment;
    private String sourceTag;

    public FollowLabelAdapter2(Fragment fragment, Activity activity, String sourceTag) {
        this.activity = activity;
        this.fragment = fragment;
        followService = ServiceLocator.getService(ImageLoader.class);
        this.sourceTag = sourceTag;
    }

    @Override
    public final int getItemCount() {
        return labels.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_football_follow_tab_diamond, parent, false);
        return new FollowLabelViewHolder(activity, fragment, view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because `onCreateViewHolder` creates only `FollowLabelViewHolder`, which
        // extends `ArticleViewHolder2`. All binding is then delegated to the holder.
        ArticleViewHolder2 viewHolder = (ArticleViewHolder2) holder;
        viewHolder.onPositionChanged(position);
    }

    final class FollowLabelViewHolder extends ArticleViewHolder2 {

        ImageView logoView;
        TextView nameView;

        FollowLabelViewHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
            super(activity, fragment, itemView);
            // Every holder created by this adapter carries the adapter's `sourceTag` as its
            // channel id.
            channelId = sourceTag;
        }

        @Override
        public final void initView(@NonNull View rootView) {
            logoView = rootView.findViewById(R.id.logo);
            nameView = rootView.findViewById(R.id.name);
        }

        /**
         * `refresh` and `bindPayloads` do nothing here, so partial rebinds with payloads change
         * nothing; the full bind in `onPositionChanged` is the only place views are set.
         */
        @Override
        public final void refresh() {
        }

        @Override
        public final void bindPayloads(List payloads) {
        }

        @Override
        public final void onPositionChanged(int position) {
            // Throws IndexOutOfBoundsException if `labels` has shrunk below `position` without the
            // adapter being notified.
            final FollowLabelData data = labels.get(position);
            // Special entry that opens the match schedule instead of a league
            if ("match_list_0_1".equals(data.id)) {
                logoView.setImageResource(R.drawable.ico_schedule);
                nameView.setText(data.getDisplayName());
                logoView.setOnClickListener(new MatchListClickListener(this, "match_list"));
            } else {
                // The default icon is set first so a recycled view drops the previous row's logo
                // before `FollowManager` loads or falls back for this label.
                logoView.setImageResource(R.drawable.ic_follow_default);

                FollowManager.getInstance().loadLogoOrPlaceholder(logoView, data, R.drawable.ic_follow_default);
                final String name = data.getDisplayName();
                nameView.setText(name);
                // A new listener is attached on every bind, capturing this row's data and name, so
                // a recycled view does not keep the old row's target.
                logoView.setOnClickListener(new LeagueClickListener2(this, data, name));
            }
        }

        /**
         * Reached from `MatchListClickListener`, which passes "match_list" as `source`. It opens
         * the schedule, then logs the source-tagged event and the news event.
         */
        final void openMatchList(String source) {
            MatchListActivity.start(activity);
            AnalyticsReporter.logEvent("ff_new_", source);
            AnalyticsReporter.reportNewsEvent(null, "3", "first_match_icon", "refer_first_accent");
        }

        final void openLeague(FollowLabelData data, String name) {
            String id = data.getId();
            LeagueFollowLableActivity.start(activity, id);
            // The event name is the league name with spaces turned into underscores, e.g. "Premier
            // League" gives "ff_new_Premier_League".
            AnalyticsReporter.logEvent("ff_new_".concat(name.replace(" ", "_")));
            AnalyticsReporter.reportNewsEvent(null, "3", "first_leagues", "refer_first_accent");
        }
    }
}
