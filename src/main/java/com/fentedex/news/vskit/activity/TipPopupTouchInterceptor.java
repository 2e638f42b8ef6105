package com.fentedex.news.vskit.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the activity's tip popup on the first touch on it.
 */
public final class TipPopupTouchInterceptor implements View.OnTouchListener {
    private final VskitDetailsActivity activity;

    public TipPopupTouchInterceptor(VskitDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.popupWindow != null) {
            activity.popupWindow.dismiss();
        }
        // Returning true consumes every touch, so the popup's own content never receives one and
        // the first touch only dismisses it.
        return true;
    }
}
