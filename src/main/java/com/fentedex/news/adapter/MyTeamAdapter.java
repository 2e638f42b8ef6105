/*
 * Shows the user's teams as items with an icon and a name, where an entry with id "add_icon"
 * becomes an add tile. Click handling is attached on each bind: TeamAddClickListener for the add
 * tile, and FollowLabelClickListener, given the holder and the label, for the other items.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.widget.CircleImageView;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public final class MyTeamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public, and read by onBindViewHolder at each position; an entry with id "add_icon" is drawn
     * as the add tile instead of a label.
     */
    public List<FollowLabelData> data = new ArrayList<>();

    Fragment fragment;
    Activity activity;

    final class MyTeamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Reference to the enclosing adapter, reachable from the holder that the click listeners
         * receive.
         */
        final MyTeamAdapter adapter = MyTeamAdapter.this;
        CircleImageView icon;
        TextView nameText;
        View itemView;

        MyTeamViewHolder(@NonNull View itemView) {
            super(itemView);

            this.icon = itemView.findViewById(R.id.iv_icon);
            this.nameText = itemView.findViewById(R.id.tv_name);

            this.itemView = itemView;
        }

        @Override
        public final void onClick(View v) {
            final int id = v.getId();

        }
    }

    /**
     * Takes the activity first and the fragment second, the reverse of FollowLabelAdapter's
     * constructor.
     */
    public MyTeamAdapter(Activity a, Fragment f) {
        fragment = f;
        activity = a;
    }

    @Override
    public final int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_team, parent, false);
        return new MyTeamViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MyTeamViewHolder viewHolder = (MyTeamViewHolder)holder;
        final FollowLabelData data = this.data.get(position);

        if("add_icon".equals(data.id)) {
            viewHolder.nameText.setText(viewHolder.nameText.getContext().getString(R.string.add));
            viewHolder.icon.setImageResource(R.drawable.ic_follow_add);
            viewHolder.itemView.setOnClickListener(new TeamAddClickListener(viewHolder));
            // Returning here keeps the avatar lookup and the label click listener from being
            // applied to the add tile.
            return;
        }

        // The default icon is set before bindVipAvatar, so a recycled item starts from it instead
        // of the previous team's image.
        viewHolder.icon.setImageResource(R.drawable.ic_follow_default);
        FollowManager.getInstance().bindVipAvatar(viewHolder.icon, data);

        String name = data.getName();
        viewHolder.nameText.setText(name);

        viewHolder.itemView.setOnClickListener(new FollowLabelClickListener(viewHolder, data));
    }
}
