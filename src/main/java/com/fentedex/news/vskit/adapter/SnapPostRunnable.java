/*
 * Defers VskitAdapter.playSnappedVideo by one more message-queue turn on the given RecyclerView.
 */
package com.fentedex.news.vskit.adapter;

import android.support.v7.widget.RecyclerView;

final class SnapPostRunnable implements Runnable {
    private final VskitAdapter adapter;
    private final RecyclerView recyclerView;

    SnapPostRunnable(VskitAdapter adapter, RecyclerView recyclerView) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        VskitAdapter adapter = this.adapter;
        // This runnable is itself posted by the adapter, so the play call lands two queue turns
        // after attach. By then layout has usually placed a view for the snap helper to find.
        recyclerView.post(adapter::playSnappedVideo);
    }
}
