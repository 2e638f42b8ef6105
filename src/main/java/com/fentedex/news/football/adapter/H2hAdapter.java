/*
 * Renders head-to-head data as a mixed list in which each MatchesBean's type field chooses the row
 * kind: 0 is a team header, 1 is a match, and any other value is an empty row. getItemViewType
 * returns that type and onCreateViewHolder inflates the matching layout. onBindViewHolder then
 * hands the bean to the holder's own bind. The list must be non-null, since getItemCount and
 * getItemViewType read it directly.
 */
package com.fentedex.news.football.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.football.data.H2HBean;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.RtlUtils;
import com.fentedex.news.widget.CircleImageView;
import com.transsnet.news.more.common.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class H2hAdapter extends RecyclerView.Adapter {

    private List<H2HBean.MatchesBean> matches;

    public H2hAdapter(List<H2HBean.MatchesBean> matches) {

        this.matches = matches;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Example: beans with types [0, 1, 1] yield a team header followed by two match rows; a
        // type of 5 gets empty_item, whose bind does nothing.
        switch (viewType) {
            case 0:
                View teamView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_h2h_team, parent, false);
                return new TeamViewHolder(teamView);
            case 1:
                View matchView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_h2h, parent, false);
                return new MatchViewHolder(matchView);
            default:
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_item, parent, false);
                return new EmptyViewHolder(emptyView);
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates extends BaseViewHolder, so the cast holds and each row
        // kind binds itself.
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        H2HBean.MatchesBean bean = matches.get(position);
        viewHolder.bind(bean);
    }

    @Override
    public final int getItemCount() {
        return matches.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return matches.get(position).type;
    }

    final class TeamViewHolder extends BaseViewHolder {
        CircleImageView logo;
        TextView nameText;

        TeamViewHolder(@NonNull View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.logo);
            nameText = itemView.findViewById(R.id.name);
        }

        @Override
        final void bind(H2HBean.MatchesBean bean) {
            ImageLoadUtils.loadImageIntoView(logo, bean.teamLogo, R.drawable.ic_follow_default, R.drawable.ic_follow_default);
            nameText.setText(bean.teamName);
        }
    }

    final class MatchViewHolder extends BaseViewHolder {
        TextView timeText;
        TextView homeNameText;
        TextView scoreText;
        TextView awayNameText;

        public MatchViewHolder(@NonNull View itemView) {
            super(itemView);
            // The time view is found with an id from the Facebook SDK's R class, not this module's
            // R.
            timeText = itemView.findViewById(com.facebook.R.id.time);
            homeNameText = itemView.findViewById(R.id.homeName);
            scoreText = itemView.findViewById(R.id.score);
            awayNameText = itemView.findViewById(R.id.awayName);
        }

        @Override
        final void bind(H2HBean.MatchesBean bean) {
            // The start time is read by Date as epoch milliseconds and shown as a date only, in
            // the device's default time zone. Locale.US keeps ASCII digits whatever the device
            // language. For example, 0 gives 1970-01-01 in UTC.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String startTime = simpleDateFormat.format(new Date(bean.getStartTime()));
            timeText.setText(startTime);
            homeNameText.setText(bean.getHomeName());
            // Only a status of exactly "Played" shows a score; every other status shows the VS
            // string. getStatus must be non-null here.
            if(bean.getStatus().equals("Played")){
                // In right-to-left layouts the away score is written first; for example, home 2
                // and away 1 gives "1-2" instead of "2-1".
                if (RtlUtils.isRtl(homeNameText.getContext())) {
                    scoreText.setText(String.format("%s-%s", bean.getAwayScore(), bean.getHomeScore()));
                }else {
                    scoreText.setText(String.format("%s-%s", bean.getHomeScore(), bean.getAwayScore()));
                }
            }else {
                scoreText.setText(scoreText.getResources().getString(R.string.VS));
            }
            awayNameText.setText(bean.getAwayName());
        }
    }

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Fills the holder's views from one bean; it is called on every bind, including for
         * recycled holders, so each bind sets every view it uses.
         */
        abstract void bind(H2HBean.MatchesBean bean);
    }

    private final class EmptyViewHolder extends BaseViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        final void bind(H2HBean.MatchesBean bean) {

        }
    }
}
