/*
 * Forwards a view-more click to the MatchListHolder it was created with, by calling that holder's
 * onViewMoreClick.
 */
package com.fentedex.news.viewholder;

import android.view.View;

final class MatchViewMoreListener implements View.OnClickListener {

    private final MatchListHolder holder;

    MatchViewMoreListener(MatchListHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        holder.onViewMoreClick();
    }
}
