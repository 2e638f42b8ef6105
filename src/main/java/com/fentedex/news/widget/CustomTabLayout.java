/*
 * Keeps its own copy of the titles, builds one weighted TextView per title, and restyles them from
 * the pager's current item. Selection flows both ways: a tab tap moves the pager, and any page
 * change, from a swipe or a tap, restyles the tabs through the page listener.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Equal-width tabs over a ViewPager from a list of titles; a tap selects the page and tells the
 * listener.
 */
public class CustomTabLayout extends LinearLayout {
    private ViewPager viewPager;
    private final List<String> titles = new ArrayList<>();
    private OnTabSelectListener listener;

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager, List<String> titles) {
        this.viewPager = viewPager;
        // The titles are copied, so later edits to the caller's list are not seen.
        this.titles.clear();
        this.titles.addAll(titles);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelection();
            }
        });
        populateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Builds the tabs anew from the titles. */
    public void populateTabs() {
        // Clearing first keeps repeated calls from stacking duplicate tabs.
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            final int position = i;
            tab.setOnClickListener(v -> {
                // Moving the pager triggers onPageSelected, which restyles the tabs; the listener
                // is still called when the tapped tab was already current.
                viewPager.setCurrentItem(position);
                if (listener != null) {
                    listener.onTabSelected(position);
                }
            });
            // Zero width with weight 1 gives every tab an equal share, e.g. 3 tabs across 1080px
            // get 360 each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateSelection();
    }

    private void updateSelection() {
        // Without a pager, the first tab is treated as current.
        int current = viewPager != null ? viewPager.getCurrentItem() : 0;
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because populateTabs adds only TextViews.
            TextView tab = (TextView) getChildAt(i);
            tab.setTypeface(i == current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            tab.setTextColor(i == current ? Color.BLACK : Color.GRAY);
        }
    }

    public interface OnTabSelectListener {
        void onTabSelected(int position);
    }
}
