/*
 * Puts the detail screen into reader mode on click.
 */
package com.fentedex.news.newsdetail;

import android.view.View;

final class ExpandClickListener
    implements android.view.View.OnClickListener
{

    private final NewsDetailActivity activity;

    public final void onClick(View view)
    {
        NewsDetailActivity detailActivity = activity;
        // The flag is forced on rather than flipped before toggleReadMode runs, so repeated clicks
        // set the same value.
        detailActivity.readerMode = true;
        detailActivity.toggleReadMode();
    }

    ExpandClickListener(NewsDetailActivity newsdetailactivity)
    {
        activity = newsdetailactivity;
    }
}
