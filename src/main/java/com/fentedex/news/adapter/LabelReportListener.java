/*
 * Runs when a report on a FollowLabelAdapter card completes. It removes that card's label and
 * tells the adapter's listener about it. If nothing is left, it also tells the listener the list
 * is empty, and then it notifies the RecyclerView.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.data.FollowLabelData;

final class LabelReportListener implements com.fentedex.news.detailmore.ReportListener {
    private final FollowLabelAdapter.FollowLabelViewHolder holder;

    LabelReportListener(FollowLabelAdapter.FollowLabelViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onReport() {
        final FollowLabelAdapter.FollowLabelViewHolder viewHolder = holder;
        final FollowLabelData data = viewHolder.adapter.data.remove(viewHolder.getAdapterPosition());
        if(null != viewHolder.adapter.listener) {
            viewHolder.adapter.listener.onLabelRemoved(data);
            if(viewHolder.adapter.data.isEmpty()) {
                viewHolder.adapter.listener.onListEmpty();
            }
        }
        // The position is read again before the adapter is notified, so it still gives the index
        // just removed from the list.
        viewHolder.adapter.notifyItemRemoved(viewHolder.getAdapterPosition());
    }
}
