/*
 * Lists a team's squad, one row per player with a photo, name, age, country and a role line. Rows
 * whose type contains "coach" show that type as the role. The other rows show a number label
 * followed by the shirt number in bold. Binding goes through an abstract holder, so
 * onBindViewHolder only casts and calls bind with the player at that position.
 */
package com.fentedex.news.football.adapter;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.football.data.TeamPlayer;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.SpannableBuilder;
import com.fentedex.news.widget.CircleImageView;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public final class TeamPlayerAdapter extends RecyclerView.Adapter {

    private List<TeamPlayer.PlayersBean> players;

    public TeamPlayerAdapter(ArrayList<TeamPlayer.PlayersBean> players) {
        this.players = players;
    }

    @Override
    public final int getItemCount() {
        return players.size();
    }

    /**
     * Every position reports type 0, which onCreateViewHolder maps to PlayerViewHolder with the
     * item_team_player layout.
     */
    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType!=0){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_item,parent,false);
            return new EmptyPlayerViewHolder(view);
        }else{


            return new PlayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_player,parent,false));
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BasePlayerViewHolder playerViewHolder = (BasePlayerViewHolder) holder;
        playerViewHolder.bind(players.get(position));
    }

     /**
      * Base for the row holders, so onBindViewHolder can bind any holder without knowing its
      * concrete type.
      */
     abstract class BasePlayerViewHolder extends RecyclerView.ViewHolder {

        BasePlayerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
        abstract void bind(TeamPlayer.PlayersBean player);
    }

    private final class EmptyPlayerViewHolder extends BasePlayerViewHolder{

        EmptyPlayerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        final void bind(TeamPlayer.PlayersBean player) {

        }
    }

    final class PlayerViewHolder extends BasePlayerViewHolder {

        CircleImageView logo;
        TextView name,age,role,country;

        PlayerViewHolder(@NonNull View itemView) {
            super(itemView);

            logo = itemView.findViewById(R.id.logo);
            name = itemView.findViewById(R.id.name);
            age = itemView.findViewById(R.id.age);
            role = itemView.findViewById(R.id.role);
            country = itemView.findViewById(R.id.country);
        }

         @Override
         final void bind(TeamPlayer.PlayersBean team) {
            ImageLoadUtils.loadImageIntoView(logo,team.getLogo(),R.drawable.ic_follow_default,R.drawable.ic_follow_default);
            name.setText(team.getName());
            // The age is passed as the format argument of the age string resource.
            age.setText(age.getResources().getString(R.string.age,team.getAge()));
            country.setText(team.getCountry());
            String type = team.getType();
            // The check is case-sensitive, and a null type falls through to the shirt-number
            // branch.
            if (type!=null&&type.contains("coach")){
                role.setText(team.getType());
            }else{
                String num = role.getResources().getString(R.string.num);
                SpannableBuilder builder = new SpannableBuilder(num);
                String shirtNumber = team.getShirtNumber();
                // An empty or null shirt number leaves the role line as the label alone, with no
                // bold part.
                if (!TextUtils.isEmpty(shirtNumber)){
                    // The bold span runs from the builder's length before the number is appended
                    // to its length after, so it covers only the number. For a 4-character label
                    // and the number "10", the span goes from 4 to 6.
                    int start = builder.length();
                    builder.append(shirtNumber);
                    builder.setSpan(new StyleSpan(Typeface.BOLD),start,builder.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                role.setText(builder);

            }


        }
    }
}
