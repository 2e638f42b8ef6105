/*
 * Adapts the videos list to ListViewHolder rows of one view type, handing each bind to
 * ListViewHolder.bind along with whether it is a payload rebind; each holder gets the fragment,
 * whose activity starts the details screen on a tap.
 */
package com.fentedex.news.vskit.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.data.ListVideo;
import com.transsnet.news.more.common.R;

import java.util.Collections;
import java.util.List;

public final class VskitListAdapter extends RecyclerView.Adapter {

    @SuppressWarnings("WeakerAccess")
    public List<ListVideo> videos;

    private Fragment fragment;

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vskit_list, parent, false);
        return new ListViewHolder(fragment, view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder hh, int index) {
        // A plain bind counts as a full bind with no payloads.
        onBindViewHolder(hh, index, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder hh, int index, @NonNull List payloads) {
        ListViewHolder holder = (ListViewHolder) hh;
        // A non-empty payload list marks a partial rebind, which only skips the exposure report in
        // bind.
        if (payloads.isEmpty()) {
            holder.bind(videos, index, false);
        } else {
            holder.bind(videos, index, true);
        }
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    public VskitListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }
}
