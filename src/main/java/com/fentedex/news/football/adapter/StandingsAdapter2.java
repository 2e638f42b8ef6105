/*
 * Renders a league table with one row per standings entry, showing rank, logo, team name, played
 * count, goal difference and points. The rank shown comes from the row position, not from the
 * data, so the list must already be in table order. The first three rows get a cyan background and
 * the rest get white.
 */
package com.fentedex.news.football.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.football.data.Standings;
import com.fentedex.news.util2.ImageLoadUtils;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class StandingsAdapter2 extends RecyclerView.Adapter {

    private List<Standings> standings;

    public StandingsAdapter2(List<Standings> standings) {
        this.standings = standings;
    }

    @Override
    public final int getItemCount() {
        return standings.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StandingsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_football_standings_normal,parent,false));
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StandingsViewHolder standingsViewHolder = (StandingsViewHolder) holder;
        Standings standings = this.standings.get(position);
        // Both branches set a color because a recycled view keeps the background of the row it
        // showed before. Positions 0, 1 and 2 are cyan, and 3 onward are white.
        if(position<3){
            standingsViewHolder.itemView.setBackgroundColor(standingsViewHolder.itemView.getResources().getColor(R.color.cyan));
        }else{
            standingsViewHolder.itemView.setBackgroundColor(standingsViewHolder.itemView.getResources().getColor(R.color.white));
        }
        // Positions are zero-based, so position 0 is shown as rank "1" and position 19 as rank
        // "20".
        standingsViewHolder.rank.setText(String.valueOf(position+1));
        standingsViewHolder.teamName.setText(standings.getTeamName());
        standingsViewHolder.played.setText(standings.getpL());
        standingsViewHolder.goalDifference.setText(standings.getgD());
        standingsViewHolder.points.setText(standings.getPts());
        // The same default drawable serves as both the placeholder and the error image for the
        // team logo.
        ImageLoadUtils.loadImageIntoView(standingsViewHolder.logo,standings.getTeamLogo(),R.drawable.ic_follow_default,R.drawable.ic_follow_default);

    }

    final class StandingsViewHolder extends RecyclerView.ViewHolder {

        TextView rank,teamName,played,goalDifference,points;
        ImageView logo;

        public StandingsViewHolder(@NonNull View itemView) {
            super(itemView);

            rank = itemView.findViewById(R.id.tv_team_rank);
            logo = itemView.findViewById(R.id.iv_team_icon);
            teamName = itemView.findViewById(R.id.tv_team_name);
            played = itemView.findViewById(R.id.tv_team_pl);
            goalDifference = itemView.findViewById(R.id.tv_team_GD);
            points = itemView.findViewById(R.id.tv_team_Pts);
        }
    }
}
