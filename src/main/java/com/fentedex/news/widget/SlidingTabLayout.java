/*
 * Builds a row of text tabs from a ViewPager's adapter and listens to the pager, so a swipe and a
 * tap follow the same path. onPageSelected clears the page's new flag, then updateTabSelection
 * restyles every tab and scrolls the current one to the middle, then the listener hears of the
 * selection. A tap on another tab only moves the pager, while a tap on the current tab goes
 * straight to the listener as a reselect. The dots are taken from the adapter's channel list when
 * the adapter implements ChannelProvider.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.news.data.ChannelData;

import java.util.List;

/**
 * The channel tabs above a ViewPager: one tab per page title, the current one bold and kept in
 * view; a tap selects its page, a tap on the current tab is reported as a reselect. A channel
 * marked new shows a dot until it is selected.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabs;
    private ViewPager viewPager;
    private OnTabSelectListener listener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Builds the tabs from the pager's adapter; call again when its pages change. */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Removing first keeps repeated calls from registering this listener twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        tabs.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        // A pager with no adapter gets an empty row.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            // Moving the pager fires onPageSelected, which reports onTabSelect, so no listener
            // call is made here in that case.
            tab.setOnClickListener(v -> {
                if (viewPager.getCurrentItem() == position) {
                    if (listener != null) {
                        listener.onTabReselect(position);
                    }
                } else {
                    viewPager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        updateTabSelection();
    }

    public void updateTabSelection() {
        if (viewPager == null) {
            return;
        }
        int current = viewPager.getCurrentItem();
        List<ChannelData> channels = viewPager.getAdapter() instanceof ChannelProvider
                ? ((ChannelProvider) viewPager.getAdapter()).getChannelList() : null;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            boolean selected = i == current;
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            tab.setTextColor(selected ? Color.BLACK : Color.GRAY);
            // The current tab never shows the dot, and tabs past the end of the channel list never
            // get one.
            boolean isNew = channels != null && i < channels.size() && channels.get(i).isNew && !selected;
            tab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isNew ? com.fentedex.news.R.drawable.tab_new_dot : 0, 0);
        }
        View tab = tabs.getChildAt(current);
        if (tab != null) {
            // Centres the tab: a 400 px strip with a 100 px tab at left 500 scrolls to 500 - 150 =
            // 350, showing 350 to 750 with the tab at 500 to 600. The scroll view clamps the value
            // at its ends.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        PagerAdapter adapter = viewPager.getAdapter();
        // The flag is cleared before the restyle so the dot goes at once; it is written on the
        // channel object held in the adapter's list.
        if (adapter instanceof ChannelProvider && position < ((ChannelProvider) adapter).getChannelList().size()) {
            ((ChannelProvider) adapter).getChannelList().get(position).isNew = false;
        }
        updateTabSelection();
        if (listener != null) {
            listener.onTabSelect(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public interface OnTabSelectListener {
        void onTabSelect(int position);

        void onTabReselect(int position);
    }

    /** A pager adapter whose pages are channels. */
    public interface ChannelProvider {
        List<ChannelData> getChannelList();
    }
}
