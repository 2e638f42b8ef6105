/*
 * Forwards a tap on the schedule tile to the holder's `openMatchList`, passing the source string
 * captured at bind time for its analytics event.
 */
package com.fentedex.news.adapter;

import android.view.View;

final class MatchListClickListener implements View.OnClickListener {

    private final FollowLabelAdapter2.FollowLabelViewHolder owner;
    private final String source;

    MatchListClickListener(FollowLabelAdapter2.FollowLabelViewHolder owner,
                           String source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public final void onClick(View v) {
        owner.openMatchList(source);
    }
}
