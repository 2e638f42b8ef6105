/*
 * Click listener for the playable audio chip; it keeps the holder and the article bound at refresh
 * time and calls onAudioClick with that article on each tap.
 */
package com.fentedex.news.viewholder;

import android.view.View;

import com.fentedex.news.data.ListArticle;

final class AudioClickListener implements View.OnClickListener {
    private final ArticleCardViewHolder holder;
    private final ListArticle article;

    AudioClickListener(ArticleCardViewHolder holder, ListArticle article) {
        this.holder = holder;
        this.article = article;
    }

    @Override
    public final void onClick(View v) {
        holder.onAudioClick(article);
    }
}
