/*
 * Forwards a tap on a league tile to `FollowLabelAdapter2.FollowLabelViewHolder.openLeague`, using
 * the label and display name captured when the row was bound. The holder then starts the league
 * page and logs the event.
 */
package com.fentedex.news.adapter;

import android.view.View;

import com.fentedex.news.data.FollowLabelData;

final class LeagueClickListener2 implements View.OnClickListener {

    private final FollowLabelAdapter2.FollowLabelViewHolder owner;
    private final FollowLabelData data;
    private final String name;

    LeagueClickListener2(FollowLabelAdapter2.FollowLabelViewHolder owner,
                         FollowLabelData data,
                         String name) {
        this.owner = owner;
        this.data = data;
        this.name = name;
    }

    @Override
    public final void onClick(View v) {
        owner.openLeague(data, name);
    }
}
