/*
 * Lists league players, with rank, photo, name, team and goals in each row. getItemViewType
 * returns 0 for every position, so every row is a PlayerViewHolder and onCreateViewHolder's empty
 * branch is not reached from this adapter. Binding goes through BaseViewHolder.bind, which each
 * holder implements, so onBindViewHolder needs no knowledge of the row kind.
 */
package com.fentedex.news.football.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.football.data.LeaguePlayer;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.widget.CircleImageView;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class PlayerAdapter extends RecyclerView.Adapter {

    private List<LeaguePlayer> players;

    public PlayerAdapter(List<LeaguePlayer> players) {
        this.players = players;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both holder kinds extend BaseViewHolder, so this cast holds for any holder the adapter
        // creates.
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        LeaguePlayer player = players.get(position);
        baseViewHolder.bind(player);
    }

    @Override
    public final int getItemCount() {
        // players must be non-null; this count reads its size without a check.
        return players.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View teamView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_league_player, parent, false);
                return new PlayerViewHolder(teamView);
            default:
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_item, parent, false);
                return new EmptyViewHolder(emptyView);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    final class PlayerViewHolder extends BaseViewHolder {
        TextView rankText;
        CircleImageView logo;
        TextView nameText;
        TextView teamText;
        TextView goalsText;

        PlayerViewHolder(@NonNull View itemView) {
            super(itemView);
            // The rank is shown in the view whose id is num.
            rankText = itemView.findViewById(R.id.num);
            logo = itemView.findViewById(R.id.logo);
            nameText = itemView.findViewById(R.id.name);
            teamText = itemView.findViewById(R.id.team);
            goalsText = itemView.findViewById(R.id.goals);
        }

        @Override
        final void bind(LeaguePlayer player) {
            ImageLoadUtils.loadImageIntoView(logo, player.getPlayerLogo(), R.drawable.ic_follow_default, R.drawable.ic_follow_default);
            nameText.setText(player.getPlayerName());
            // Appending "" turns the rank into a String, so setText shows it as text; for example,
            // rank 3 becomes "3".
            rankText.setText(player.getRank()+"");
            teamText.setText(player.getTeamName());
            goalsText.setText(player.getGoals());
        }
    }

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Called on each bind with the player at the row's position, so it must set every view the
         * row shows.
         */
        abstract void bind(LeaguePlayer player);
    }

    private final class EmptyViewHolder extends BaseViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        final void bind(LeaguePlayer player) {

        }
    }
}
