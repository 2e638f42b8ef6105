/*
 * Shows cup standings as a flat list of StandingsBeanWrapper items, each carrying a type code and
 * a data object whose class depends on that code. Type 0 holds a Match shown by MatchListHolder2,
 * and type 1 holds a TeamsBean shown as a table row. Type 2 is a title row from a fixed layout,
 * and any other code is an empty row. getItemViewType returns the wrapper's type, so the casts in
 * onBindViewHolder hold only when each wrapper's data matches its type.
 */
package com.fentedex.news.football.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.viewholder.MatchListHolder2;
import com.fentedex.news.football.data.FootballStandings;
import com.fentedex.news.football.data.Match;
import com.fentedex.news.football.data.StandingsBeanWrapper;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class StandingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<StandingsBeanWrapper> items;

    public StandingsAdapter(List<StandingsBeanWrapper> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // Match rows use the shared match holder, created with the tag "cup_standings".
                return new MatchListHolder2(parent, "cup_standings");
            case 1:
                View teamView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stadings, parent, false);
                return new TeamViewHolder(teamView);
            case 2:
                View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stadings_title, parent, false);
                return new TitleViewHolder(titleView);
            default:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_item, parent, false));
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Title and empty rows show fixed layouts and need no binding, so only match and team
        // holders are filled here.
        if (holder instanceof MatchListHolder2) {
            ((MatchListHolder2) holder).bind((Match) items.get(position).data);
        } else if(holder instanceof TeamViewHolder){
            TeamViewHolder holder1= (TeamViewHolder) holder;
            // This cast relies on type 1 wrappers always carrying a TeamsBean.
            FootballStandings.CupBean.GroupBean.TeamsBean teamsBean= (FootballStandings.CupBean.GroupBean.TeamsBean) items.get(position).data;
            holder1.nameText.setText(teamsBean.getTeamName());
            // The columns are filled in the order of the layout ids pl, w, d, l, gd and pts, each
            // straight from the matching getter.
            holder1.plText.setText(teamsBean.getPL());
            holder1.winText.setText(teamsBean.getW());
            holder1.drawText.setText(teamsBean.getD());
            holder1.lossText.setText(teamsBean.getL());
            holder1.goalDiffText.setText(teamsBean.getGD());
            holder1.pointsText.setText(teamsBean.getPts());
            holder1.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public final int getItemCount() {
        // items must be non-null; its size is read without a check.
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Example: wrappers with types [2, 1, 1, 0] give a title, two team rows and then a match.
        return items.get(position).type;
    }

    final class TeamViewHolder extends BaseViewHolder {
         TextView nameText;
         TextView plText;
         TextView winText;
         TextView drawText;
         TextView lossText;
         TextView goalDiffText;
         TextView pointsText;

        TeamViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            plText =  itemView.findViewById(R.id.pl);
            winText =  itemView.findViewById(R.id.w);
            drawText =  itemView.findViewById(R.id.d);
            lossText =  itemView.findViewById(R.id.l);
            goalDiffText =  itemView.findViewById(R.id.gd);
            pointsText =  itemView.findViewById(R.id.pts);
        }
    }

    final class TitleViewHolder extends BaseViewHolder {


        TitleViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    private final class EmptyViewHolder extends BaseViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
