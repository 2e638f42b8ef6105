/*
 * Adds the status bar height to the detail screen's MotionLayout minimum height. Each run adds it
 * again, so onCreate posts it once, after the layout is set.
 */
package com.fentedex.news.football.activity;

import com.fentedex.news.util2.StatusBarUtils2;

final class MinHeightRunnable implements Runnable {
    private final MatchDetailsActivity activity;

    @Override
    public final void run() {
        activity.motionLayout.setMinimumHeight(activity.motionLayout.getMinimumHeight() + StatusBarUtils2.getStatusBarHeight(activity));
    }

    MinHeightRunnable(MatchDetailsActivity activity) {
        this.activity = activity;
    }
}
