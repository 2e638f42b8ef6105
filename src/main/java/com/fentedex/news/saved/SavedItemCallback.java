/*
 * Forwards checkbox changes from micro-blog rows to the saved-list adapter's selection listener.
 */
package com.fentedex.news.saved;

import com.fentedex.news.data.ListArticle;
import com.fentedex.news.microblog.holder.BaseMicroBlogHolder;

final class SavedItemCallback implements BaseMicroBlogHolder.SelectionListener {
    private final SavedListAdapter adapter;

    SavedItemCallback(SavedListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSelectionChanged(boolean checked, Object o) {
        // Does nothing without a listener or a ListArticle payload; otherwise a manual toggle ends
        // select-all before reporting id and content type.
        if (adapter.selectionListener != null && o instanceof ListArticle) {
            adapter.selectAll = false;
            ListArticle data = (ListArticle) o;
            adapter.selectionListener.updateDeleteCnt(checked, data.id, data.contentType);
        }
    }
}
