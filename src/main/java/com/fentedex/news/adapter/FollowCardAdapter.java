/*
 * Keeps its own copy of the followed labels and binds each one to a card with an icon, a name and
 * a follow button. updateLabels replaces the whole copy and redraws every row; setData only
 * forwards to it. A tap on a card's button passes that card's label to FollowManager's
 * toggleFollow, along with a FollowCardCallback built from the same holder and label.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.FollowButton;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The followed labels as cards, each with its follow button; a tap on the button toggles the
 * follow and the card shows the result.
 */
public final class FollowCardAdapter extends RecyclerView.Adapter<FollowCardAdapter.FollowCardViewHolder> {
    private final List<FollowLabelData> labels = new ArrayList<>();
    private final Activity activity;
    private final String title;

    public FollowCardAdapter(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    /**
     * Copies the items instead of keeping the list, so later changes to the caller's list only
     * reach the cards when this is called again.
     */
    public final void updateLabels(List<FollowLabelData> list) {
        labels.clear();
        labels.addAll(list);
        notifyDataSetChanged();
    }

    public final void setData(List<FollowLabelData> list) {
        updateLabels(list);
    }

    @Override
    public final int getItemCount() {
        return labels.size();
    }

    @NonNull
    @Override
    public final FollowCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FollowCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow_card, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull final FollowCardViewHolder holder, int position) {
        // Every bind installs a new listener around the label bound now, so a recycled holder
        // never toggles the label it showed before.
        final FollowLabelData label = labels.get(position);
        holder.nameText.setText(label.getDisplayName());
        FollowManager.loadLogoOrPlaceholder(holder.icon, label, R.drawable.ic_follow_default);
        holder.followButton.setFollowed(label.isFollowed());
        holder.followButton.setFollowListener(new FollowButton.OnFollowClickListener() {
            @Override
            public void onFollowClick(FollowButton followButton) {
                FollowManager.getInstance().toggleFollow(label, new FollowCardCallback(holder, label));
            }
        });
    }

    public static final class FollowCardViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView icon;
        final TextView nameText;
        final FollowButton followButton;

        FollowCardViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_follow_name);
            followButton = itemView.findViewById(R.id.followButton);
            // The close button of the layout is hidden on every card.
            itemView.findViewById(R.id.iv_close).setVisibility(View.GONE);
        }
    }
}
