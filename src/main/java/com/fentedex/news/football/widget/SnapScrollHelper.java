/*
 * Snaps a linear RecyclerView so the chosen item lines up with the start or end edge named by
 * gravity, with start and end swapped when the app layout is right-to-left. findSnapView picks the
 * target from how much of the edge item is visible and records in hasSnapView whether it found
 * one. calculateDistanceToFinalSnap then measures how far to scroll to line that view up. An
 * optional scroll listener reads the record once scrolling goes idle. gravity and listener are
 * read once, in attachToRecyclerView, and the orientation helpers are created on first use and
 * cached.
 */
package com.fentedex.news.football.widget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.fentedex.news.App;
import com.fentedex.news.util2.RtlUtils;

public final class SnapScrollHelper extends PagerSnapHelper {

    public interface OnSnapListener {
    }

    /**
     * Set only in attachToRecyclerView and only for START or END gravity; with TOP or BOTTOM it
     * keeps its earlier value, false at first.
     */
    private boolean isRtl;

    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    /**
     * Written by findSnapView on every call and cleared by the scroll listener, so it carries the
     * last snap result from layout to scroll events.
     */
    boolean hasSnapView;
    OnSnapListener listener = null;
    /**
     * Only TOP, BOTTOM, START and END produce a snap view; any other value makes findSnapView
     * return null.
     */
    int gravity = Gravity.START;
    private boolean snapToEdge = false;

    private RecyclerView.OnScrollListener scrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // State 2 is RecyclerView.SCROLL_STATE_SETTLING, so a new fling or smooth
                    // scroll drops the earlier snap record.
                    if (newState == 2) {
                        SnapScrollHelper.this.hasSnapView = false;
                    }

                    // State 0 is SCROLL_STATE_IDLE; the block runs only if a snap view was found
                    // since the last settle, and clearing the flag at its end makes it run once
                    // per found view.
                    if (newState == 0 && SnapScrollHelper.this.hasSnapView && SnapScrollHelper.this.listener != null) {
                        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                        if (lm instanceof LinearLayoutManager) {
                            // START and TOP gravity read the first fully visible position, END and
                            // BOTTOM the last.
                            if (SnapScrollHelper.this.gravity != Gravity.START && SnapScrollHelper.this.gravity != Gravity.TOP) {
                                if (SnapScrollHelper.this.gravity == Gravity.END ||
                                        SnapScrollHelper.this.gravity == Gravity.BOTTOM) {
                                    ((LinearLayoutManager) lm).findLastCompletelyVisibleItemPosition();
                                }
                            } else {
                                ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
                            }
                        }

                        SnapScrollHelper.this.hasSnapView = false;
                    }

                }
            };

    private SnapScrollHelper(byte marker) {
    }

    public SnapScrollHelper() {
        this((byte) 0);
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        if (recyclerView != null) {
            // Only the horizontal gravities depend on layout direction, so RTL is looked up just
            // for them.
            if (gravity == Gravity.START || gravity == Gravity.END) {
                isRtl = RtlUtils.isRtl(App.instance);
            }

            // The scroll listener is registered only if a listener was set before attaching;
            // setting one later does not register it.
            if (listener != null) {
                recyclerView.addOnScrollListener(scrollListener);
            }
        }

        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        // Only an axis the layout manager can scroll gets a distance; the other entry stays 0.
        if (layoutManager.canScrollHorizontally()) {
            // Horizontally, any gravity other than START lines up the end edges; vertically, any
            // gravity other than TOP does.
            if (this.gravity == Gravity.START) {
                out[0] = this.distanceToStart(targetView, this.getHorizontalHelper(layoutManager), false);
            } else {
                out[0] = this.distanceToEnd(targetView, this.getHorizontalHelper(layoutManager), false);
            }
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            if (this.gravity == Gravity.TOP) {
                out[1] = this.distanceToStart(targetView, this.getVerticalHelper(layoutManager), false);
            } else {
                out[1] = this.distanceToEnd(targetView, this.getVerticalHelper(layoutManager), false);
            }
        } else {
            out[1] = 0;
        }

        return out;
    }

    /**
     * In RTL the call forwards once to distanceToStart with checked true, and that flag stops the
     * two methods from bouncing back forever.
     */
    private int distanceToEnd(View targetView, OrientationHelper helper, boolean checked) {
        // Example in LTR: a view whose decorated end is at 500 with the padded end at 480 gives
        // 20, a scroll of 20 pixels forward.
        return this.isRtl && !checked ? this.distanceToStart(targetView, helper, true) : helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
    }

    private int distanceToStart(View targetView, OrientationHelper helper, boolean checked) {
        // Example in LTR: decorated start 120 and padding start 16 give 104; a negative result
        // scrolls backwards.
        return this.isRtl && !checked ? this.distanceToEnd(targetView, helper, true) : helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View targetView = null;
        if (layoutManager instanceof LinearLayoutManager) {
            if (this.gravity == Gravity.TOP) {
                targetView = this.findStartSnapView(layoutManager, this.getVerticalHelper(layoutManager));
            } else if (this.gravity == Gravity.BOTTOM) {
                targetView = this.findEndSnapView(layoutManager, this.getVerticalHelper(layoutManager));
            } else if (this.gravity == Gravity.START) {
                targetView = this.findStartSnapView(layoutManager, this.getHorizontalHelper(layoutManager));
            } else if (this.gravity == Gravity.END) {
                targetView = this.findEndSnapView(layoutManager, this.getHorizontalHelper(layoutManager));
            }
        }

        // Updated on every call, including when no view qualifies or the layout manager is not
        // linear.
        this.hasSnapView = targetView != null;
        return targetView;
    }

    private View findStartSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstChild = linearLayoutManager.findFirstVisibleItemPosition();
            if (firstChild == -1) {
                return null;
            } else {
                View child = layoutManager.findViewByPosition(firstChild);
                // The ratio is the share of the first item still on screen. Example in LTR: width
                // 200 with its end at 120 gives 0.6, so that item is kept; with its end at 80 it
                // gives 0.4 and the next item is chosen instead.
                float visibleRatio = this.isRtl ? (float) (helper.getTotalSpace() - helper.getDecoratedStart(child)) / (float) helper.getDecoratedMeasurement(child) : (float) helper.getDecoratedEnd(child) / (float) helper.getDecoratedMeasurement(child);
                int lastFullChild = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // When the last adapter item is already fully visible, the list cannot scroll
                // further, so no snap happens unless snapToEdge is on.
                boolean isLast = lastFullChild == layoutManager.getItemCount() - 1;
                if (visibleRatio > 0.5F && !isLast) {
                    return child;
                } else if (this.snapToEdge && isLast) {
                    return child;
                } else if (isLast) {
                    return null;
                } else {
                    // Returns null if the following position has no laid-out view.
                    View nextChild = layoutManager.findViewByPosition(firstChild + 1);
                    return nextChild;
                }
            }
        } else {
            return null;
        }
    }

    private View findEndSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int lastChild = linearLayoutManager.findLastVisibleItemPosition();
            if (lastChild == -1) {
                return null;
            } else {
                View child = layoutManager.findViewByPosition(lastChild);
                // Mirror of the start case: the ratio is the share of the last visible item on
                // screen, and the item before it is chosen when under half shows.
                float visibleRatio = this.isRtl ? (float) helper.getDecoratedEnd(child) / (float) helper.getDecoratedMeasurement(child) : (float) (helper.getTotalSpace() - helper.getDecoratedStart(child)) / (float) helper.getDecoratedMeasurement(child);
                int firstFullChild = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                // If item 0 is fully visible the list is at its start, so only snapToEdge allows a
                // snap.
                boolean isFirst = firstFullChild == 0;
                if (visibleRatio > 0.5F && !isFirst) {
                    return child;
                } else if (this.snapToEdge && isFirst) {
                    return child;
                } else if (isFirst) {
                    return null;
                } else {
                    View nextChild = layoutManager.findViewByPosition(lastChild - 1);
                    return nextChild;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * The helper stays bound to the layout manager passed on the first call for the life of this
     * instance.
     */
    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (this.verticalHelper == null) {
            this.verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }

        return this.verticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (this.horizontalHelper == null) {
            this.horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        return this.horizontalHelper;
    }
}
