/*
 * Click listener for the not-interested icon; it holds the holder and article and calls
 * onReportClick, which opens the report screen and logs an analytics event.
 */
package com.fentedex.news.viewholder;

import android.view.View;

import com.fentedex.news.data.ListArticle;

final class NotInterestClickListener implements View.OnClickListener {
    private final ArticleCardViewHolder holder;
    private final ListArticle article;

    NotInterestClickListener(ArticleCardViewHolder holder, ListArticle article) {
        this.holder = holder;
        this.article = article;
    }

    @Override
    public final void onClick(View v) {
        holder.onReportClick(article);
    }
}
