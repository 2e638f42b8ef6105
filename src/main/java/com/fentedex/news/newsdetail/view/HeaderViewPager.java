/*
 * A ViewPager whose setPageSelectedListener turns the framework's page-change callbacks into one
 * onPageSelected call per selection; scroll and state events are dropped.
 */
package com.fentedex.news.newsdetail.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager under the article's header; tells one listener which page is selected.
 */
public class HeaderViewPager extends ViewPager {

    public interface PageSelectedListener {
        void onPageSelected(int position);
    }

    public HeaderViewPager(Context context) {
        this(context, null);
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call adds another page-change listener rather than replacing the last, so after two
     * calls every selection reaches both listeners.
     */
    public void setPageSelectedListener(final PageSelectedListener listener) {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }
        });
    }
}
