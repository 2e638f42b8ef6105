/*
 * Click handler for the schedule icon in FootballFollowAdapter; it passes its fixed string, which
 * that adapter sets to "match_list", to the holder's openMatchList.
 */
package com.fentedex.news.adapter;

import android.view.View;

final class MatchClickListener implements View.OnClickListener {
    private final FootballFollowAdapter.FootballFollowViewHolder holder;
    private final String ncc_ss_id;

    MatchClickListener(FootballFollowAdapter.FootballFollowViewHolder holder, String ncc_ss_id) {
        this.holder = holder;
        this.ncc_ss_id = ncc_ss_id;
    }

    @Override
    public final void onClick(View v) {
        holder.openMatchList(this.ncc_ss_id);
    }
}
