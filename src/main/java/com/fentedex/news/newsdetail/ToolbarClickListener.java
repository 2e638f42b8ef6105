/*
 * Calls the activity's loadArticle on each toolbar click; the clicked view is ignored.
 */
package com.fentedex.news.newsdetail;

import android.view.View;

final class ToolbarClickListener
    implements android.view.View.OnClickListener
{

    private final NewsDetailActivity activity;

    public final void onClick(View view)
    {
        activity.loadArticle();
    }

    ToolbarClickListener(NewsDetailActivity newsdetailactivity)
    {
        activity = newsdetailactivity;
    }
}
