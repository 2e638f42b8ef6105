/*
 * Receives follow-state events. When one concerns the article's author, it copies the followed
 * state into the article's publisher and the follow button.
 */
package com.fentedex.news.newsdetail;

import android.text.TextUtils;

import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.data.ArticleSource;

final class FollowStatusConsumer
    implements io.reactivex.functions.Consumer
{

    private final NewsDetailActivity activity;
    private final ArticleSource source;

    public final void accept(Object obj)
    {
        NewsDetailActivity newsdetailactivity = activity;
        ArticleSource articlesource = source;
        FollowLabelHolder holder = (FollowLabelHolder)obj;
        // Events for other ids, or arriving before the follow button exists, are dropped;
        // TextUtils.equals treats two nulls as a match.
        if (TextUtils.equals(articlesource.authorId, holder.followLabel.id) && newsdetailactivity.followButton != null)
        {
            newsdetailactivity.article.publisher.isFollow = holder.followLabel.isFollowed();
            newsdetailactivity.followButton.setFollowed(holder.followLabel.isFollowed());
        }
    }

    FollowStatusConsumer(NewsDetailActivity newsdetailactivity, ArticleSource articlesource)
    {
        activity = newsdetailactivity;
        source = articlesource;
    }
}
