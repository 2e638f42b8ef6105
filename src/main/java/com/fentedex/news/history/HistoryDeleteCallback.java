/*
 * Passes a history item's selection toggle from a micro-blog holder to the adapter's listener, so
 * the delete count can change.
 */
package com.fentedex.news.history;

import com.fentedex.news.data.ListHistory;
import com.fentedex.news.microblog.holder.BaseMicroBlogHolder;

final class HistoryDeleteCallback implements BaseMicroBlogHolder.SelectionListener {
    private final HistoryAdapter owner;

    @Override
    public final void onSelectionChanged(boolean selected, Object item) {
        if (this.owner.listener != null && item instanceof ListHistory) {
            // Any single toggle first clears the adapter's all-selected flag.
            this.owner.allSelected = false;
            this.owner.listener.updateDeleteCnt(selected, (ListHistory) item);
        }
    }

    HistoryDeleteCallback(HistoryAdapter adapter) {
        this.owner = adapter;
    }
}
