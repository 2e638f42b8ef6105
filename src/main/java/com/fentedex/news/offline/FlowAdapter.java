/*
 * Base for adapters that build one view per item for a FlowLayout; it holds the items and a change
 * listener.
 */
package com.fentedex.news.offline;

import android.view.View;

import java.util.List;

public abstract class FlowAdapter<T> {
    FlowAdapter.Listener listener;
    List<T> items;

    public FlowAdapter(List<T> items) {
        this.items = items;
    }

    public abstract View createView(FlowLayout layout, T item);

    public interface Listener {
        void onChanged();
    }
}
