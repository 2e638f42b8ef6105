/*
 * Shows a list of podcast authors in a single row type. Each row is bound by a
 * PodcastCategoryViewHolder that gets the activity and the fromCategory flag given at
 * construction. The list is a public field assigned from outside, and the adapter reports zero
 * items until it is set.
 */
package com.fentedex.news.listening.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.data.FollowLabelData;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class PodcastCategoryAdapter extends RecyclerView.Adapter {
    /**
     * Read on every count and bind without copying; null counts as an empty list.
     */
    public List<FollowLabelData> dataList;

    private Activity activity;
    private boolean fromCategory;

    public PodcastCategoryAdapter(Activity activity, boolean fromCategory) {
        this.activity = activity;
        this.fromCategory = fromCategory;
    }

    @Override
    public final int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Activity act = activity;
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_podcast_category, parent, false);
        return new PodcastCategoryViewHolder(act, fromCategory, itemView);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((PodcastCategoryViewHolder) holder).bindData(dataList, position);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        PodcastCategoryViewHolder viewHolder = (PodcastCategoryViewHolder) holder;
        // With no payloads, the base class falls back to the two-argument bind. Both branches
        // therefore end in bindData, and a partial update still rebinds the whole row.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(viewHolder, position, payloads);
        } else {
            viewHolder.bindData(dataList, position);
        }
    }
}
