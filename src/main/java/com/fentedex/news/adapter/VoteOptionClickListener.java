/*
 * Forwards a tap on a vote option row to the adapter's listener with that row's option, doing
 * nothing when no listener is set.
 */
package com.fentedex.news.adapter;

import android.view.View;

import com.fentedex.news.data.VoteData;

final class VoteOptionClickListener implements View.OnClickListener {

    private final VoteOptionAdapter adapter;
    private final VoteOptionAdapter.VoteViewHolder holder;
    private final VoteData.OptionsBean option;

    VoteOptionClickListener(VoteOptionAdapter adapter, VoteOptionAdapter.VoteViewHolder holder, VoteData.OptionsBean option) {
        this.adapter = adapter;
        this.holder = holder;
        this.option = option;
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time, so one set after binding still receives taps.
        if (adapter.listener != null) {
            adapter.listener.onClick(option);
        }
    }
}
