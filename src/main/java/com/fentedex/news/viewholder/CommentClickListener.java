/*
 * Click listener for the comment container; it keeps the holder and the article from the last
 * refresh and forwards each tap to onCommentClick with that article.
 */
package com.fentedex.news.viewholder;

import android.view.View;

import com.fentedex.news.data.ListArticle;

final class CommentClickListener implements View.OnClickListener {
    private final ArticleCardViewHolder holder;
    private final ListArticle article;

    CommentClickListener(ArticleCardViewHolder holder, ListArticle article) {
        this.holder = holder;
        this.article = article;
    }

    @Override
    public final void onClick(View v) {
        holder.onCommentClick(article);
    }
}
