package com.fentedex.news.newsdetail;

import com.fentedex.news.detailmore.ReportApiClient;

/**
 * Report callback with no overridden handlers; the report result is ignored.
 */
final class CommentAdapter$ItemHolder$1
    implements ReportApiClient.OtherReportCallback
{

    final CommentAdapter.ItemHolder holder;

    CommentAdapter$ItemHolder$1(CommentAdapter.ItemHolder itemHolder)
    {
        holder = itemHolder;
    }
}
