/*
 * Scrolls the container vertically to the web view's bottom coordinate, as measured in the web
 * view's parent, when run.
 */
package com.fentedex.news.newsdetail;

final class ScrollToBottomTask
    implements Runnable
{

    private final NewsDetailActivity activity;

    public final void run()
    {
        activity.scrollContainer.scrollTo(0, activity.webView.getBottom());
    }

    ScrollToBottomTask(NewsDetailActivity newsdetailactivity)
    {
        activity = newsdetailactivity;
    }
}
