/*
 * A WebView that scrolls vertically by itself and shares each scroll with an enclosing
 * nested-scrolling parent. onTouchEvent offers every drag delta to the parent first, applies the
 * rest through springOverScroll, which clamps to [0, getScrollRange()], and passes what is left
 * back to the parent; on release it starts an OverScroller fling. computeScroll then replays the
 * fling frame by frame through the same pre-scroll, clamp and post-scroll steps with
 * TYPE_NON_TOUCH. The scroller, lastFlingY and the reused scrollOffset and scrollConsumed arrays
 * link the two paths, and all come from the (Context, AttributeSet) constructor.
 */
package com.fentedex.news.newsdetail.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingChild2;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.fentedex.news.base.BaseWebView;

/**
 * 支持嵌套滚动的WebView
 */

public final class NestedScrollWebView extends BaseWebView
        implements NestedScrollingChild2 {

    /**
     * Shared by the touch path, which aborts, flings or springs it back, and by computeScroll,
     * which reads its position each frame.
     */
    public OverScroller scroller;
    boolean nestedScrollingEnabled;
    private NestedScrollingChildHelper nestedScrollingHelper;

    private VelocityTracker velocityTracker;
    private int minimumFlingVelocity;
    private int maximumFlingVelocity;
    private int activePointerId;
    private int touchSlop;
    private int lastTouchY;
    /**
     * Total distance the parent has moved this view in its window during the current gesture;
     * added to each tracked event so velocity is measured in a steady frame.
     */
    private int nestedYOffset;
    /**
     * Passed as the consumed array of dispatchNestedPreScroll, so it receives how much the parent
     * took.
     */
    private int[] scrollOffset;
    /**
     * Passed as offsetInWindow to both dispatch calls, so it receives the view's shift in the
     * window, not a consumed distance.
     */
    private int[] scrollConsumed;
    private int lastFlingY;
    private boolean isDragging;
    /**
     * Stays true until the pointer moves past touchSlop; once false, events handed to the WebView
     * are rewritten as ACTION_CANCEL.
     */
    private boolean isClickCandidate;

    @Override
    public void initSettings() {
        super.initSettings();
        this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        this.setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(false);
    }

    //-----------------------------------------覆写方法-----------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        MotionEvent vtev = MotionEvent.obtain(event);
        int actionMasked = event.getActionMasked();

        if (actionMasked == MotionEvent.ACTION_DOWN) {
            nestedYOffset = 0;
        }
        vtev.offsetLocation(0, nestedYOffset);

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                isClickCandidate = true;
                // A down while a fling is still running becomes a drag at once, so the parent is
                // asked not to intercept and the fling is stopped.
                isDragging = !scroller.isFinished();
                if (isDragging) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }

                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                // 记住触摸点并获取第一pointer id(指针id)以便后续拖拽
                lastTouchY = (int) event.getY();
                activePointerId = event.getPointerId(0);

                // Opens the touch-type nested scroll that move events dispatch into and
                // resetTouchState closes.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = event.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    break;
                }

                int y = (int) event.getY(activePointerIndex);
                // Positive when the finger moves up, which scrolls content down: lastTouchY 500
                // and y 470 give 30.
                int deltaY = lastTouchY - y;
                if (Math.abs(deltaY) > touchSlop) {
                    isClickCandidate = false;
                }

                // 先给上级分发
                if (dispatchNestedPreScroll(0, deltaY, scrollOffset, scrollConsumed, ViewCompat.TYPE_TOUCH)) {
                    // 被上级消费了，更新一下剩余Y位移
                    deltaY -= scrollOffset[1];
                    // Shifts the tracked event by how far the parent moved this view, so the
                    // velocity tracker does not read that shift as finger motion.
                    vtev.offsetLocation(0, scrollConsumed[1]);
                    nestedYOffset += scrollConsumed[1];
                }

                // The drag starts only past touchSlop, and the slop is taken off so the content
                // does not jump: deltaY 30 with slop 8 scrolls 22.
                if (!isDragging && Math.abs(deltaY) > touchSlop) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    isDragging = true;
                    if (deltaY > 0) {
                        deltaY -= touchSlop;
                    } else {
                        deltaY += touchSlop;
                    }
                }
                if (isDragging) {
                    // Subtracting the window shift keeps the next delta measured against the moved
                    // view.
                    lastTouchY = y - scrollConsumed[1];

                    int oldY = getScrollY();
                    int range = getScrollRange();
                    getOverScrollMode();
                    // Hitting an edge with no touch-type parent clears the tracker, so releasing
                    // after such a drag does not fling.
                    if (springOverScroll(deltaY, 0, getScrollY(), range)
                            && !hasNestedScrollingParent(ViewCompat.TYPE_TOUCH)) {
                        velocityTracker.clear();
                    }

                    final int scrolledDeltaY = getScrollY() - oldY;
                    // What the clamp kept from this view goes to the parent: deltaY 40 with 25
                    // pixels left before the bottom scrolls 25 and offers 15.
                    final int unconsumedY = deltaY - scrolledDeltaY;
                    if (dispatchNestedScroll(0, scrolledDeltaY, 0, unconsumedY, scrollConsumed, ViewCompat.TYPE_TOUCH)) {
                        lastTouchY -= scrollConsumed[1];
                        vtev.offsetLocation(0, scrollConsumed[1]);
                        nestedYOffset += scrollConsumed[1];
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = event.getActionIndex();
                lastTouchY = (int) event.getY(index);
                activePointerId = event.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int pointerIndex = event.getActionIndex();
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // 抬起的正好是 active pointer, 需要选出一个新的作为 active
                    final int newIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchY = (int) event.getY(newIndex);
                    activePointerId = event.getPointerId(newIndex);
                    if (velocityTracker != null) {
                        velocityTracker.clear();
                    }
                }
                lastTouchY =  (int) event.getY(event.findPointerIndex(activePointerId));
                break;
            }
            case MotionEvent.ACTION_UP: {
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity in pixels per second, capped at the platform maximum; it is negated
                // below because an upward finger gives a negative value but must scroll content
                // down.
                velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);

                int yVelocity = (int) velocityTracker.getYVelocity(activePointerId);

                if (Math.abs(yVelocity) > minimumFlingVelocity) {
                    yVelocity = -yVelocity;
                    int scrollY = getScrollY();
                    // False only when already at the top moving up or at the bottom moving down;
                    // passed to the parent as the consumed flag.
                    boolean canFling = (scrollY > 0 || yVelocity > 0)
                            && (scrollY < getScrollRange() || yVelocity < 0);
                    if (!dispatchNestedPreFling(0, yVelocity)) {
                        dispatchNestedFling(0, yVelocity, canFling);
                        startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH);
                        // Y bounds are left open so the scroller does not stop the fling;
                        // computeScroll clamps each frame through springOverScroll.
                        scroller.fling(getScrollX(),
                                getScrollY(),
                                0,
                                yVelocity,
                                0,
                                0,
                                Integer.MIN_VALUE,
                                Integer.MAX_VALUE,
                                0,
                                0);
                        lastFlingY = getScrollY();
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                } else if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                activePointerId = -1;
                // Recycles the tracker, so the up event itself is not added to it below, and
                // closes the touch nested scroll.
                resetTouchState();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (isDragging && getChildCount() > 0
                        && scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                activePointerId = -1;
                resetTouchState();
                break;
            }
        }
        if (velocityTracker != null) {
            // The copy from MotionEvent.obtain must be recycled on every path, tracked or not.
            velocityTracker.addMovement(vtev);
        }
        vtev.recycle();

        if (!isClickCandidate) {
            // Rewrites the caller's event in place so the page sees a cancel instead of a click
            // once the finger has dragged; the method reports every event as handled.
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Adds deltaX to scrollY and clamps the result to [0, scrollRangeX], while X is always forced
     * to 0; scrollY 100 with deltaX -150 gives 0 and sets clampedY. The clamped position goes to
     * onOverScrolled, and callers read getScrollY afterwards to learn how far it really moved.
     * Returns true when either axis was clamped.
     */
    final boolean springOverScroll(int deltaX, int scrollX, int scrollY, int scrollRangeX) {
        getOverScrollMode();
        computeHorizontalScrollRange();
        computeHorizontalScrollExtent();
        computeVerticalScrollRange();
        computeVerticalScrollExtent();

        int newScrollX = scrollX;
        int newScrollY = scrollY + deltaX;

        // 水平方向不允许滚动，始终回到0
        boolean clampedX = false;
        if (newScrollX > 0 || newScrollX < 0) {
            newScrollX = 0;
            clampedX = true;
        }

        boolean clampedY = false;
        if (newScrollY > scrollRangeX) {
            newScrollY = scrollRangeX;
            clampedY = true;
        } else if (newScrollY < 0) {
            newScrollY = 0;
            clampedY = true;
        }
        // With no fling-type parent to take the overflow, the scroller is told to spring back into
        // range.
        if (clampedY && !hasNestedScrollingParent(ViewCompat.TYPE_NON_TOUCH)) {
            scroller.springBack(newScrollX, newScrollY, 0, 0, 0, getScrollRange());
        }

        onOverScrolled(newScrollX, newScrollY, clampedX, clampedY);
        return clampedX || clampedY;
    }

    final int getScrollRange() {
        // Content height minus view height, never below zero: 3000 and 1800 give 1200; content
        // shorter than the view gives 0.
        return Math.max(0, computeVerticalScrollRange() - getHeight());
    }

    private void resetTouchState() {
        isDragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    protected NestedScrollWebView() {
        super(null);
    }

    /** From a layout: the scroller, the nested-scrolling helper and the touch thresholds. */
    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        nestedScrollingHelper = new NestedScrollingChildHelper(this);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scrollOffset = new int[2];
        scrollConsumed = new int[2];
        // The helper's enabled state is set separately because the override below only stores a
        // local flag.
        nestedScrollingHelper.setNestedScrollingEnabled(true);
        setNestedScrollingEnabled(true);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        this.nestedScrollingEnabled = enabled;
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingEnabled;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        return nestedScrollingHelper.startNestedScroll(axes, type);
    }

    @Override
    public void stopNestedScroll(int type) {
        nestedScrollingHelper.stopNestedScroll(type);
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {
        return nestedScrollingHelper.hasNestedScrollingParent(type);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow, int type) {
        return nestedScrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow, int type) {
        return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {

            scroller.getCurrX();
            int y = scroller.getCurrY();
            // Distance since the last frame, reduced by what the parent pre-consumes: lastFlingY
            // 1000, currY 1060 and 20 consumed leave 40.
            int deltaY = y - lastFlingY;

            if (dispatchNestedPreScroll(0, deltaY, scrollOffset, null, ViewCompat.TYPE_NON_TOUCH)) {
                deltaY -= scrollOffset[1];
            }

            if (deltaY != 0) {
                int range = getScrollRange();
                int oldY = getScrollY();
                springOverScroll(deltaY, getScrollX(), oldY, range);
                int delta = getScrollY() - oldY;
                if (!dispatchNestedScroll(0, delta, 0, deltaY - delta, null, ViewCompat.TYPE_NON_TOUCH)) {
                    getOverScrollMode();
                }
            }

            lastFlingY = y;
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // Once the scroller finishes, the fling-type nested scroll is closed and lastFlingY is
            // reset for the next fling.
            if (hasNestedScrollingParent(ViewCompat.TYPE_NON_TOUCH)) {
                stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
            }
            lastFlingY = 0;
        }
    }
}
