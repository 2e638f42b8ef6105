/*
 * Turns a tap on the like container into a click on the holder's like button, so both areas toggle
 * the like.
 */
package com.fentedex.news.viewholder;

import android.view.View;

final class LikeClickListener implements View.OnClickListener {
    private final ArticleCardViewHolder holder;

    @Override
    public final void onClick(View v) {
        holder.likeButton.performClick();
    }

    LikeClickListener(ArticleCardViewHolder holder) {
        this.holder = holder;
    }
}
