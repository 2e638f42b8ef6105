/*
 * Shows a bottom refresh control while the list flings upward far from its top, and hides it on
 * downward scrolling, near the top, or 5 seconds after the last show. onScrollStateChanged stores
 * the state that onScrolled reads. The delayed hide is a handler message that holds the listener
 * only weakly.
 */
package com.fentedex.news.base;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fentedex.news.App;
import com.fentedex.news.util2.DimenUtils;

import java.lang.ref.WeakReference;

/**
 * 底部刷新的滚动监听器：惯性滚动中向上快速滚动时显示底部刷新，延时后自动隐藏
 */
public final class BottomRefreshScrollListener extends RecyclerView.OnScrollListener {

    private static final int WHAT_HIDE_REFRESH = 0;
    private int scrollState;
    /**
     * Minimum upward pixels per scroll event, set from 12dp in the constructor.
     */
    private float scrollThreshold;
    private int hideDelay;

    public Handler handler = new RefreshHandler(this);

    public BottomRefreshView refreshView;

    private static final class RefreshHandler extends Handler {
        private WeakReference<BottomRefreshScrollListener> owner;

        public RefreshHandler(BottomRefreshScrollListener owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            BottomRefreshScrollListener listener = owner.get();
            if (listener != null) {
                // Every message dismisses the view; its code is not checked.
                listener.refreshView.dismissBottomRefresh();
            }
        }
    }

    public interface BottomRefreshView {

        void showBottomRefresh();

        void dismissBottomRefresh();

    }

    public BottomRefreshScrollListener(BottomRefreshView view) {
        super();
        this.scrollThreshold = DimenUtils.dpToPx(App.getInstance(), 12);
        this.hideDelay = 5000;
        this.refreshView = view;
    }

    @Override
    public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The list must use a LinearLayoutManager, or this cast throws.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstItem = layoutManager.findFirstVisibleItemPosition();

        // State 2 is settling (a fling); dy below minus the threshold is a fast upward move, and
        // the first visible position must be 7 or more.
        if (scrollState == 2 && dy < -scrollThreshold && firstItem > 6) {
            refreshView.showBottomRefresh();
            // Clearing first keeps one pending hide, so each qualifying event restarts the
            // 5-second delay.
            handler.removeMessages(WHAT_HIDE_REFRESH);
            handler.sendEmptyMessageDelayed(WHAT_HIDE_REFRESH, hideDelay);
        } else if (dy > 1) {
            refreshView.dismissBottomRefresh();
            handler.removeMessages(WHAT_HIDE_REFRESH);
        } else if (scrollState == 2 && firstItem < 2) {
            refreshView.dismissBottomRefresh();
            handler.removeMessages(WHAT_HIDE_REFRESH);
        }
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        this.scrollState = newState;
    }

}
