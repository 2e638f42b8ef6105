/*
 * Forwards each touch on a view to VskitVideoHolder.dispatchTouch with its gesture detector, whose
 * result tells Android whether the event was consumed.
 */
package com.fentedex.news.vskit.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {

    private final GestureDetector detector;

    GestureTouchListener(GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return VskitVideoHolder.dispatchTouch(detector, event);
    }
}
