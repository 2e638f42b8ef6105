package com.fentedex.news.football.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.data.Competition;
import com.transsnet.news.more.common.R;

import java.util.List;

/**
 * Tab strip of competitions on the team picker; the selected tab is highlighted and a tap tells
 * the listener which competition to jump to.
 */
public final class CompetitionTabAdapter extends RecyclerView.Adapter {

    private List<Competition> competitions;
    private OnCompetitionSelectListener listener;

    /**
     * The first competition is selected until a tap or the list's scrolling picks another.
     */
    public int selectedPosition = 0;

    /**
     * The list is kept as given, not copied, so changes to it show after a notify call; a null
     * list shows no tabs.
     */
    public CompetitionTabAdapter(List<Competition> competitions, OnCompetitionSelectListener listener) {
        this.competitions = competitions;
        this.listener = listener;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached here; the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_league_filter, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView tab = ((TabViewHolder) holder).tabText;
        Competition competition = competitions.get(position);
        tab.setText(competition.competitionName);
        // Same look as the league filter chips: red when selected, grey outline otherwise.
        if (selectedPosition == position) {
            tab.setBackgroundResource(R.drawable.bg_red_refresh_rect);
            tab.setTextColor(0xFFFFFFFF);
        } else {
            tab.setBackgroundResource(R.drawable.bg_stroke_grey_16);
            tab.setTextColor(tab.getResources().getColor(R.color.dark));
        }
        // A new listener on every bind, so a recycled view reports the competition it was last
        // bound to.
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the bound position goes stale once
                // items move.
                selectedPosition = holder.getAdapterPosition();
                // Rebinds every tab so the old tab loses its highlight.
                notifyDataSetChanged();
                listener.onCompetitionSelected(competition);
            }
        });
    }

    @Override
    public final int getItemCount() {
        return competitions == null ? 0 : competitions.size();
    }

    final class TabViewHolder extends RecyclerView.ViewHolder {
        TextView tabText;

        TabViewHolder(View itemView) {
            super(itemView);
            // The item layout's root must be the TextView itself, or this cast throws.
            tabText = (TextView) itemView;
        }
    }

    public interface OnCompetitionSelectListener {
        void onCompetitionSelected(Competition competition);
    }
}
