/*
 * Click listener for the author header area; it holds the card's holder and article and passes
 * each tap to onAuthorClick, which opens the author page or the article.
 */
package com.fentedex.news.viewholder;

import android.view.View;

import com.fentedex.news.data.ListArticle;

final class AuthorClickListener2 implements View.OnClickListener {
    private final ArticleCardViewHolder holder;
    private final ListArticle article;

    AuthorClickListener2(ArticleCardViewHolder holder, ListArticle article) {
        this.holder = holder;
        this.article = article;
    }

    @Override
    public final void onClick(View v) {
        holder.onAuthorClick(article);
    }
}
