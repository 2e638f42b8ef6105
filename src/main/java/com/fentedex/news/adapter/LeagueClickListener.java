/*
 * Click handler for a league icon in FootballFollowAdapter. It forwards its label and the label's
 * display name to the holder's openLeagueDetail, which opens the league page by id and logs an
 * event built from the name.
 */
package com.fentedex.news.adapter;

import android.view.View;

import com.fentedex.news.data.FollowLabelData;

final class LeagueClickListener implements View.OnClickListener {
    private final FootballFollowAdapter.FootballFollowViewHolder holder;
    private final FollowLabelData data;
    private final String ncc_ss_id;

    LeagueClickListener(FootballFollowAdapter.FootballFollowViewHolder holder, FollowLabelData data, String ncc_ss_id) {
        this.holder = holder;
        this.data = data;
        this.ncc_ss_id = ncc_ss_id;
    }

    @Override
    public final void onClick(View v) {
        holder.openLeagueDetail(this.data, this.ncc_ss_id);
    }
}
