/*
 * Click listener for the audio error chip; it keeps the holder and the article captured during
 * refresh and forwards each tap to the holder's onAudioErrorClick with that article.
 */
package com.fentedex.news.viewholder;

import android.view.View;

import com.fentedex.news.data.ListArticle;

final class AudioErrorClickListener implements View.OnClickListener {
    private final ArticleCardViewHolder holder;
    private final ListArticle article;

    AudioErrorClickListener(ArticleCardViewHolder holder, ListArticle article) {
        this.holder = holder;
        this.article = article;
    }

    @Override
    public final void onClick(View v) {
        holder.onAudioErrorClick(article);
    }
}
