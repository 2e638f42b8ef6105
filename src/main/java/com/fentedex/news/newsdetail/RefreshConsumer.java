package com.fentedex.news.newsdetail;

final class RefreshConsumer
    implements d.b.d.f_2
{

    private final NewsDetailActivity activity;

    /**
     * Any event reloads comments with a refresh.
     */
    public final void accept(Object obj)
    {
        activity.loadComments(true);
    }

    RefreshConsumer(NewsDetailActivity newsdetailactivity)
    {
        activity = newsdetailactivity;
    }
}
