/*
 * Ignores the event value and, on each emission, reloads the comments by calling loadComments with
 * true.
 */
package com.fentedex.news.newsdetail;

final class RefreshConsumer
    implements io.reactivex.functions.Consumer
{

    private final NewsDetailActivity activity;

    public final void accept(Object obj)
    {
        activity.loadComments(true);
    }

    RefreshConsumer(NewsDetailActivity newsdetailactivity)
    {
        activity = newsdetailactivity;
    }
}
