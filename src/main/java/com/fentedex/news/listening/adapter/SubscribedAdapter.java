/*
 * Shows subscribed authors as cells with a rounded cover and name, plus a trailing view-all cell
 * when there are more than five. An author cell gets a red circle background when its
 * lastUpdateTime is later than the copy kept in SubscriptionStore; that stored copy is the point
 * of comparison. Taps on author cells go to AuthorClickListener and taps on the view-all cell go
 * to ViewAllClickListener. Both listeners reach the activity through the holder's adapter field.
 */
package com.fentedex.news.listening.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.listening.SubscriptionStore;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.util2.ImageLoadUtils;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public final class SubscribedAdapter extends RecyclerView.Adapter {
    private List<FollowLabelData> subscribedList;
    /**
     * Package-visible so both click listeners can start activities from it.
     */
    Activity activity;

    public SubscribedAdapter(Activity activity, List<FollowLabelData> subscribedList) {
        this.activity = activity;
        // The caller's list is kept without copying; null becomes an empty list.
        if (subscribedList != null) {
            this.subscribedList = subscribedList;
        } else {
            this.subscribedList = new ArrayList<>();
        }
    }

    @Override
    public final int getItemCount() {
        // Six subscriptions give seven items, with view-all at index 6. Five or fewer give exactly
        // that many items and no view-all cell.
        return subscribedList.size() > 5 ? subscribedList.size() + 1 : subscribedList.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_listening_subscribed, parent, false);
        return new SubscribedViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        SubscribedViewHolder viewHolder = (SubscribedViewHolder) holder;
        // Reached only when the count included the extra item, since otherwise the largest
        // position is size minus one.
        if (position == subscribedList.size()) {
            viewHolder.name.setText(viewHolder.itemView.getContext().getString(R.string.view_all));
            viewHolder.icon.setImageResource(R.drawable.ic_view_all);
            // Clears any red badge left on this recycled holder by an author it showed before.
            viewHolder.container.setBackgroundResource(0);
            viewHolder.itemView.setOnClickListener(new ViewAllClickListener(viewHolder));
            return;
        }
        FollowLabelData data = subscribedList.get(position);
        if (data != null) {
            ImageLoadUtils.loadImageWithTransformations(viewHolder.icon.getContext(), data.logo, viewHolder.icon, new Transformation[]{new CenterCrop(), new RoundedCorners(DimenUtils.dpToPx(viewHolder.itemView.getContext(), 4))});
            viewHolder.name.setText(data.getName());
            viewHolder.itemView.setOnClickListener(new AuthorClickListener(viewHolder, data));

            // Only the first stored entry with the same id decides whether there is an update
            List<FollowLabelData> subscriptions = SubscriptionStore.getSubscriptions();
            boolean hasNew = false;
            if (subscriptions != null) {
                for (FollowLabelData f : subscriptions) {
                    if (TextUtils.equals(f.id, data.id)) {
                        // A stored time of 100 and a current time of 150 give a badge, while equal
                        // times give none. An author absent from the store also gets no badge.
                        hasNew = data.lastUpdateTime > f.lastUpdateTime;
                        break;
                    }
                }
            }
            viewHolder.container.setBackgroundResource(hasNew ? R.drawable.shape_circle_red : 0);
        } else {
            // A null entry resets the icon and name and drops the click handler.
            viewHolder.icon.setImageResource(R.drawable.ic_default);
            viewHolder.name.setText("");
            viewHolder.itemView.setOnClickListener(null);
        }
    }

    final class SubscribedViewHolder extends RecyclerView.ViewHolder {
        // Owning adapter, read by the click listeners
        final SubscribedAdapter adapter = SubscribedAdapter.this;
        private AppCompatImageView icon;
        private TextView name;
        private FrameLayout container;

        public SubscribedViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.containerView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
