/*
 * Scroll listener for a RecyclerView. It pauses Glide image requests while the list is being
 * dragged or is settling after a fling, and resumes them once scrolling goes idle. Glide is
 * reached through App.instance, so the pause applies to the application-level request manager.
 */
package com.fentedex.news.base;

import android.support.v7.widget.RecyclerView;

import com.fentedex.news.App;
import com.bumptech.glide.Glide;

public final class ScrollGlideListener extends RecyclerView.OnScrollListener {

    /**
     * Adds nothing beyond the superclass; only state changes matter here.
     */
    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Each Glide call has its own try block, so an exception is printed and scrolling goes on;
        // any other state value is ignored.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE: {
                try {
                    Glide.with(App.instance).resumeRequests();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case RecyclerView.SCROLL_STATE_DRAGGING: {
                try {
                    Glide.with(App.instance).pauseRequests();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case RecyclerView.SCROLL_STATE_SETTLING: {
                try {
                    Glide.with(App.instance).pauseRequests();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
