/*
 * Combines two percentage labels and a VoteBarView into one vote widget inflated from a layout.
 * setProgress turns raw vote counts into percentages for both labels and for the bar. setSelected
 * marks which labels were voted for.
 */
package com.fentedex.news.football.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.transsnet.news.more.common.R;

public class VoteViewGroup extends ConstraintLayout {

    public TextView homeTextView;
    public TextView awayTextView;
    public VoteBarView voteBar;

    public VoteViewGroup(Context context) {
        this(context, null);
    }

    public VoteViewGroup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoteViewGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.vote, this);
        homeTextView = findViewById(R.id.tv_home);
        awayTextView = findViewById(R.id.tv_away);
        voteBar = findViewById(R.id.vote_bar);
    }

    /**
     * Shows each side's share of the votes in percent; with no votes yet both sides get 50.
     */
    public void setProgress(int homeCount, int awayCount) {
        int total = homeCount + awayCount;
        // Home is rounded and away is 100 minus home, so the two always add up to 100; e.g. 1 and
        // 2 votes give 33% and 67%.
        int homePercent = total == 0 ? 50 : Math.round(homeCount * 100f / total);
        homeTextView.setText(homePercent + "%");
        awayTextView.setText((100 - homePercent) + "%");
        voteBar.setHomeProgress(homePercent);
    }

    /**
     * Marks the side the user voted for.
     */
    public void setSelected(boolean homeVoted, boolean awayVoted) {
        // Each label's selected state is set independently, so both or neither can be marked.
        homeTextView.setSelected(homeVoted);
        awayTextView.setSelected(awayVoted);
    }
}
