package com.fentedex.news.football.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.transsnet.news.more.common.R;

/**
 * Inflates the vote layout and exposes the home and away labels and the bar for callers to fill.
 */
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
        // Inflating with this as the root adds the layout's views as children of this group.
        inflate(getContext(), R.layout.vote, this);
        homeTextView = findViewById(R.id.tv_home);
        awayTextView = findViewById(R.id.tv_away);
        voteBar = findViewById(R.id.vote_bar);
    }
}
