/*
 * Shows league labels as a single-choice row of chips. The label at selectedPosition gets a red
 * background and white text, and all other labels get a grey outline and dark text. Tapping a
 * label stores its position, tells the OnSelectListener, and rebinds every row with
 * notifyDataSetChanged, so both the old and the new selection restyle. The first label starts
 * selected.
 */
package com.fentedex.news.football.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.data.FollowLabelData;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class LeagueFilterAdapter extends RecyclerView.Adapter {

    private List<FollowLabelData> labels;
    private Context context;

    /**
     * Index into labels of the highlighted chip; it starts at 0, so the first label is selected
     * before any tap.
     */
    int selectedPosition = 0;
    OnSelectListener listener;

    public LeagueFilterAdapter(Context context, List<FollowLabelData> labels, OnSelectListener listener) {
        this.context = context;
        this.labels = labels;
        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
        FollowLabelData data = labels.get(position);
        String content = data.displayName;
        filterViewHolder.labelText.setText(content);
        if (selectedPosition == position) {
            filterViewHolder.labelText.setBackgroundResource(R.drawable.bg_red_refresh_rect);
            // Opaque white in ARGB form.
            filterViewHolder.labelText.setTextColor(0xFFFFFFFF);
        } else {
            filterViewHolder.labelText.setBackgroundResource(R.drawable.bg_stroke_grey_16);
            filterViewHolder.labelText.setTextColor(context.getResources().getColor(R.color.dark));
        }
        // A new listener replaces the old one on every bind, so a recycled view reports the
        // position it was last bound to.
        filterViewHolder.labelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before notifyDataSetChanged so that the rebind below highlights the tapped
                // label and clears the previous one.
                selectedPosition = position;
                listener.onSelect(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public final int getItemCount() {
        // A null label list yields zero rows.
        if (labels == null) {
            return 0;
        }
        return labels.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_league_filter, parent, false);
        return new FilterViewHolder(view);
    }

    final class FilterViewHolder extends RecyclerView.ViewHolder {
        TextView labelText;

        public FilterViewHolder(View itemView) {
            super(itemView);
            // The root of item_league_filter must itself be a TextView, because the whole item
            // view is cast.
            labelText = (TextView) itemView;
        }
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }

}
