/*
 * Opens the author page for the article source's author id when the author view is clicked.
 */
package com.fentedex.news.newsdetail;

import android.view.View;

import com.fentedex.news.data.ArticleSource;
import com.fentedex.news.follow.homepage.ArticleAuthorActivity;

final class AuthorClickListener
    implements android.view.View.OnClickListener
{

    private final NewsDetailActivity activity;
    private final ArticleSource source;

    public final void onClick(View view)
    {
        // source must be non-null here; the author id is passed on as stored.
        ArticleAuthorActivity.start(activity, source.authorId);
    }

    AuthorClickListener(NewsDetailActivity newsdetailactivity, ArticleSource articlesource)
    {
        activity = newsdetailactivity;
        source = articlesource;
    }
}
