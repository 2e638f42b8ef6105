package com.fentedex.news.vskit.widget;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Holds the swipe tip shown over a vskit page: while it shows, the page's next touch closes it
 * instead of acting on the video.
 */
public final class VskitTouchHelper {
    /**
     * Held only while a tip is registered; handleDown drops the reference.
     */
    private static PopupWindow tip;

    private VskitTouchHelper() {
    }

    public static void showTip(PopupWindow popupWindow) {
        tip = popupWindow;
    }

    public static boolean isActive() {
        // Checking isShowing also covers a tip dismissed some other way, such as its own touch
        // interceptor.
        return tip != null && tip.isShowing();
    }

    public static void handleDown(MotionEvent event, ViewGroup page) {
        // Any down event while a tip is registered closes it.
        if (tip != null) {
            tip.dismiss();
            tip = null;
        }
    }
}
