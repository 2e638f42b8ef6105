/*
 * Shows a list of teams as rows with a name, a logo and a selection mark that is visible only when
 * the team's followed flag is set. Tapping a row flips that flag on the team object itself. It
 * copies the new value to every entry that shares the team's follow id and refreshes those rows
 * through a payload, so only the mark is redrawn. It then reports the tapped team to the listener.
 * The list given to the constructor is kept by reference, so these flag changes land on the
 * caller's objects.
 */
package com.fentedex.news.football.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.data.Competition;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.widget.CircleImageView;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class SelectTeamAdapter extends RecyclerView.Adapter {

    /**
     * Null is allowed here and counts as zero rows in getItemCount.
     */
    List<Competition.Team> teams;

    TeamSelectListener listener;

    public SelectTeamAdapter(List<Competition.Team> teams,@NonNull TeamSelectListener listener){
        this.listener = listener;
        this.teams = teams;
    }
    @Override
    public final int getItemCount() {
        return teams == null?0:teams.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_team,parent,false);
        return new TeamViewHolder(view);
    }

    // A payload update only refreshes the selection mark
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        TeamViewHolder teamViewHolder = (TeamViewHolder) holder;
        // With no payload, RecyclerView's default three-argument overload runs, and it calls the
        // two-argument onBindViewHolder below for a full bind.
        if (payloads.isEmpty()){
            super.onBindViewHolder(teamViewHolder,position,payloads);
            return;
        }
        Competition.Team team = teams.get(position);
        teamViewHolder.selectButton.setVisibility(team.isIsFollowed()?View.VISIBLE:View.GONE);
    }


    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        TeamViewHolder teamViewHolder = (TeamViewHolder) holder;
        Competition.Team team = teams.get(position);
        new StringBuilder("ViewHolder+bind").append(teamViewHolder.getAdapterPosition());
        teamViewHolder.name.setText(team.getTeamName());
        ImageLoadUtils.loadImageIntoView(teamViewHolder.logo, team.getTeamLogo(), R.drawable.ic_follow_default, R.drawable.ic_follow_default);
        teamViewHolder.selectButton.setVisibility(team.isIsFollowed() ? View.VISIBLE : View.GONE);
        // The listener captures the team bound at this moment. A rebind replaces the listener, so
        // a click acts on the team the row currently shows.
        teamViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = !team.isIsFollowed();
                team.setIsFollowed(selected);

                // The scan includes the tapped row, since its own id matches. Other entries with
                // the same follow id get the same value, and TextUtils.equals treats two null ids
                // as equal. Each match is refreshed with the "s" payload, which sends it to the
                // partial bind above.
                for (int k = 0; k < teams.size(); k++) {
                    Competition.Team team1 = teams.get(k);
                    if (TextUtils.equals(team1.getFollowId(), team.getFollowId())) {
                        team1.setIsFollowed(selected);
                        notifyItemChanged(k,"s");
                    }
                }
                // The listener runs after the list has been updated, so it sees the new flag on
                // the team.
                listener.onTeamSelected(team);
            }
        });
    }

    final class TeamViewHolder extends RecyclerView.ViewHolder{
        CircleImageView logo;
        TextView name;

        AppCompatImageView selectButton;

        public TeamViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.logo);
            name = itemView.findViewById(R.id.name);
            selectButton = itemView.findViewById(R.id.select_btn);
        }
    }

    public interface  TeamSelectListener{
        void onTeamSelected(Competition.Team team);
    }
}
