package com.fentedex.news.base;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The lists' item animator: adds, moves and removals animate, while an item changed in place is
 * redrawn without the cross-fade, so a like or a count does not flicker.
 */
public class BaseItemAnimator extends DefaultItemAnimator {
    /**
     * Off, so a rebind swaps the row's content in place with no cross-fade between old and new
     * holders.
     */
    public BaseItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
