/*
 * Uses a ViewDragHelper limited to the left edge to let contentView be dragged horizontally
 * between 0 and the layout's width. On release the helper settles the view to the right edge or
 * back to 0, and computeScroll drives that animation frame by frame. Reaching the right edge
 * finishes the activity once. The host must set contentView and activity first, since a drag is
 * captured only on contentView and finishing needs the activity.
 */
package com.fentedex.news.swipeback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Holds a screen's content; a drag from the left edge slides it away, and a release past a third
 * of the width finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {
    Activity activity;
    /**
     * Only this child can be dragged; while it is null no drag is captured.
     */
    View contentView;
    boolean enableGesture = true;
    boolean isEntering = true;
    /**
     * Stops a second finish while position callbacks keep arriving at the right edge during
     * settling; once it is true no new drag is captured either.
     */
    boolean isFinishing;
    WeakReference<Activity> previousActivityRef;
    View previousContentView;
    private final ViewDragHelper dragHelper;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // A drag starts only when the touch began at the left edge, which the constructor
                // enables for tracking.
                return child == contentView && enableGesture && !isFinishing
                        && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Clamps the position to [0, width]. Example: with width 1080, a drag to -30 stays
                // at 0 and a drag to 1200 stops at 1080.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero range lets the helper treat the child as horizontally draggable when
                // it checks the touch slop.
                return getWidth();
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // Velocity is ignored and only position counts. With width 1080 the threshold is
                // 360 (integer division), so a release at 361 closes and one at 360 springs back.
                boolean close = child.getLeft() > getWidth() / 3;
                dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                invalidate();
            }

            @Override
            public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                // This fires when the view reaches the right edge, whether dragged or settled
                // there; the 0, 0 transition drops the close animation because the screen has
                // already slid away.
                if (left >= getWidth() && activity != null && !isFinishing) {
                    isFinishing = true;
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With gestures off the layout never intercepts, so children get every touch.
        return enableGesture && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame advances the settle animation and asks for another frame until the view
        // stops.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
}
