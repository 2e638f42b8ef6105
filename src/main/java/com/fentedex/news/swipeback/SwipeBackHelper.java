/*
 * Holder pairing an activity with its SwipeBackLayout, filled in by SwipeBackActivity.
 */
package com.fentedex.news.swipeback;

import android.app.Activity;

public final class SwipeBackHelper {

    SwipeBackLayout swipeBackLayout;

    Activity activity;

    public SwipeBackHelper(Activity activt) {
        activity = activt;
    }
}
