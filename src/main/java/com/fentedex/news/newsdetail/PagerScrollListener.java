/*
 * Reports exposure when the header pager selects page index 2; selecting any other page does
 * nothing.
 */
package com.fentedex.news.newsdetail;

import com.fentedex.news.newsdetail.view.HeaderViewPager;

final class PagerScrollListener
    implements HeaderViewPager.PageSelectedListener
{

    private final NewsDetailActivity activity;

    public final void onPageSelected(int i)
    {
        NewsDetailActivity newsdetailactivity = activity;
        if (i == 2)
            newsdetailactivity.reportExposure();
    }

    PagerScrollListener(NewsDetailActivity newsdetailactivity)
    {
        activity = newsdetailactivity;
    }
}
