/*
 * Shows match statistics as rows, each pairing a home value and an away value with one bar per
 * side. Each bar's fill is that side's share of the combined total, so for a nonzero total the two
 * fills add up to 1. A null list yields no rows.
 */
package com.fentedex.news.football.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.football.data.StatisticsBean;
import com.fentedex.news.football.widget.ProgressbarView;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class StatisticsAdapter extends RecyclerView.Adapter {

    private List<StatisticsBean.Statistics> statistics;

    public StatisticsAdapter(List<StatisticsBean.Statistics> statistics) {
        this.statistics = statistics;
    }

    @Override
    public final int getItemCount() {
        return statistics == null ? 0 : statistics.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistics,parent,false);
        return new StatisticsViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StatisticsViewHolder statisticsViewHolder = (StatisticsViewHolder) holder;
        StatisticsBean.Statistics statistics = this.statistics.get(position);
        int homeTeamValue = statistics.getHomeTeamValue();

        statisticsViewHolder.homeValue.setText(String.valueOf(homeTeamValue));
        int awayTeamValue = statistics.getAwayTeamValue();
        statisticsViewHolder.awayValue.setText(String.valueOf(awayTeamValue));
        // The total is held as a float so the divisions below are floating point rather than
        // integer. Home 6 and away 4 give a sum of 10.0 and progress values of 0.6 and 0.4; with
        // integer division both would be 0.
        float sum = homeTeamValue+awayTeamValue;

        statisticsViewHolder.statisticName.setText(statistics.getName());
        // Each bar gets its own fixed direction value before its progress is set.
        statisticsViewHolder.homeBar.setDirection(355);
        statisticsViewHolder.awayBar.setDirection(904);

        statisticsViewHolder.homeBar.setProgress(homeTeamValue/sum);
        statisticsViewHolder.awayBar.setProgress(awayTeamValue/sum);
    }

    final class StatisticsViewHolder extends RecyclerView.ViewHolder {

        TextView homeValue,statisticName,awayValue;
        ProgressbarView homeBar,awayBar;

        public StatisticsViewHolder(View itemView) {
            super(itemView);

            homeValue = itemView.findViewById(R.id.homeValue);
            homeBar = itemView.findViewById(R.id.homeBar);
            statisticName = itemView.findViewById(R.id.name);
            awayBar = itemView.findViewById(R.id.awayBar);
            awayValue = itemView.findViewById(R.id.awayValue);
        }
    }


}
