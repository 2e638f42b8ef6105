/*
 * Click listener for the share container; it holds the holder and article from refresh and calls
 * onShareClick, which shows the share dialog and reports a share event.
 */
package com.fentedex.news.viewholder;

import android.view.View;

import com.fentedex.news.data.ListArticle;

final class ShareClickListener implements View.OnClickListener {
    private final ArticleCardViewHolder holder;
    private final ListArticle article;

    ShareClickListener(ArticleCardViewHolder holder, ListArticle article) {
        this.holder = holder;
        this.article = article;
    }

    @Override
    public final void onClick(View v) {
        holder.onShareClick(article);
    }
}
