/*
 * Lists a vote's options and picks one of two states for each option at bind time. In the first
 * state the row is clickable and the percent views are hidden. In the second the row is locked,
 * the percent views are shown and the bar is animated. A row is locked when the adapter was built
 * with voted set or when its own option has isVoted set, so one list can hold both states. The
 * owner sets the public listener. The option list is held as given and may be null, which shows no
 * rows.
 */
package com.fentedex.news.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.data.VoteData;
import com.transsnet.news.more.common.R;

import java.util.List;

/**
 * A vote's options. Before the vote each option is a button that hands its option to the
 * listener; once voted, each shows its share of the votes, counted up from zero, the chosen one
 * marked.
 */
public final class VoteOptionAdapter extends RecyclerView.Adapter<VoteOptionAdapter.VoteViewHolder> {
    /**
     * When true, every row is locked, whatever each option's isVoted flag says.
     */
    private final boolean voted;
    private final Activity activity;
    final Fragment fragment;
    private final List<VoteData.OptionsBean> options;
    public VoteOptionListener listener;

    public VoteOptionAdapter(boolean voted, Activity activity, Fragment fragment, List<VoteData.OptionsBean> options) {
        this.voted = voted;
        this.activity = activity;
        this.fragment = fragment;
        this.options = options;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached with it.
        return options == null ? 0 : options.size();
    }

    @NonNull
    @Override
    public final VoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote_option, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull VoteViewHolder holder, int position) {
        VoteData.OptionsBean option = options.get(position);
        holder.contentView.setText(option.content);
        // The selected state marks the chosen option in both modes.
        holder.itemView.setSelected(option.isSelected);
        // the holders flag each option once a vote comes back, and rebind it with the option
        if (voted || option.isVoted) {
            // Clears the click listener that an earlier unvoted bind may have left on this
            // recycled holder, so a voted row takes no further taps.
            holder.itemView.setOnClickListener(null);
            holder.percentView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            // Animates from 0 to the option's percent over 500 ms on every bind, so a voted row
            // scrolled back into view counts up again.
            ValueAnimator animator = ValueAnimator.ofFloat(0F, option.percent);
            animator.setDuration(500);
            animator.addUpdateListener(new VoteProgressListener(this, holder));
            animator.start();
        } else {
            holder.percentView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new VoteOptionClickListener(this, holder, option));
        }
    }

    public static final class VoteViewHolder extends RecyclerView.ViewHolder {
        final TextView contentView;
        final TextView percentView;
        final VoteBar progressBar;

        VoteViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_title);
            percentView = itemView.findViewById(R.id.tv_num);
            progressBar = itemView.findViewById(R.id.progress);
        }
    }

    /** The bar under a voted option: filled from the start for its share of the votes. */
    public static final class VoteBar extends View {
        /**
         * Paint for the fill, given one fixed colour when the bar is created.
         */
        private final Paint paint = new Paint();
        private float progress;

        public VoteBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.parseColor("#ff3a4f"));
        }

        /**
         * invalidate schedules onDraw, so each call repaints the bar with the new value.
         */
        public void setProgress(float progress) {
            this.progress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Fills from the left edge to width × progress, so progress is a fraction. On a
            // 200-pixel bar, 0.4 fills 80 pixels and 1 fills the whole bar.
            canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
        }
    }

    public interface VoteOptionListener {
        void onClick(VoteData.OptionsBean option);
    }
}
