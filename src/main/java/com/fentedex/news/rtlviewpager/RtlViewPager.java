/*
 * A ViewPager whose swiping can be switched off. While scanScroll is false both touch entry points
 * return false, so drags go to the parent and only setCurrentItem changes pages.
 */
package com.fentedex.news.rtlviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The tab pages' ViewPager; setScanScroll(false) leaves page changes to the tabs alone.
 */
public class RtlViewPager extends ViewPager {
    private boolean scanScroll = true;

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits: with scanScroll false the pager's own touch handling is never
        // called for these events.
        return scanScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scanScroll && super.onTouchEvent(event);
    }
}
