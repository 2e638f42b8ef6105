/*
 * Attached to the follow button only while the publisher is already followed; a tap calls
 * onAuthorPageOpen, which opens the author page and leaves the follow state unchanged.
 */
package com.fentedex.news.viewholder;

import android.view.View;

import com.fentedex.news.data.ListArticle;

final class FollowAuthorClickListener implements View.OnClickListener {
    private final ArticleCardViewHolder holder;
    private final ListArticle article;

    FollowAuthorClickListener(ArticleCardViewHolder holder, ListArticle article) {
        this.holder = holder;
        this.article = article;
    }

    @Override
    public final void onClick(View v) {
        holder.onAuthorPageOpen(article);
    }
}
