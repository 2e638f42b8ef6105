/*
 * Draws the channel list as tabs and keeps the index of the selected tab in selected, which starts
 * at 0. The constructor reports the first tab to the listener at once, so the listener must be
 * ready before the adapter is built. An empty list reports nothing. A tap moves the selection,
 * redraws only the old and new rows, and then reports the new channel.
 */
package com.fentedex.news.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.data.ChannelData;
import com.transsnet.news.more.common.R;

import java.util.List;

/**
 * The follow page's tabs: one row a channel, the selected one marked; the first is selected at
 * the start and each tap on another hands its channel to the listener.
 */
public final class FollowTabAdapter extends RecyclerView.Adapter<FollowTabAdapter.TabHolder> {
    /**
     * Held as given, not copied, so after changing it the caller must notify the adapter itself.
     */
    private final List<ChannelData> tabs;
    private final OnFollowTabSelectListener listener;
    /**
     * Index into tabs. It stays 0 for an empty list, where no row matches it.
     */
    private int selected;

    public FollowTabAdapter(List<ChannelData> tabs, OnFollowTabSelectListener listener) {
        this.tabs = tabs;
        this.listener = listener;
        if (!tabs.isEmpty()) {
            listener.onTabSelected(tabs.get(0));
        }
    }

    @Override
    public final int getItemCount() {
        return tabs.size();
    }

    @NonNull
    @Override
    public final TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow_tab, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull final TabHolder holder, int position) {
        holder.name.setText(tabs.get(position).channelName);
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position rather than the one bound, since rows can
                // move after binding. NO_POSITION during a pending layout and a tap on the tab
                // already selected both do nothing. For example, a tap on row 2 while row 0 is
                // selected redraws rows 0 and 2 and reports tabs.get(2).
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || position == selected) {
                    return;
                }
                int old = selected;
                selected = position;
                notifyItemChanged(old);
                notifyItemChanged(position);
                listener.onTabSelected(tabs.get(position));
            }
        });
    }

    static final class TabHolder extends RecyclerView.ViewHolder {
        final TextView name;

        TabHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.channel_name);
        }
    }

    public interface OnFollowTabSelectListener {
        void onTabSelected(ChannelData channelData);
    }
}
