/*
 * FollowButton callback attached only while the publisher is not followed; each follow click calls
 * the holder's loadFeedAudioList with the captured article, which toggles the follow and reports
 * it.
 */
package com.fentedex.news.viewholder;

import com.fentedex.news.data.ListArticle;
import com.fentedex.news.widget.FollowButton;

final class FollowButtonListener implements FollowButton.OnFollowClickListener {
    private final ArticleCardViewHolder holder;
    private final ListArticle article;

    FollowButtonListener(ArticleCardViewHolder holder, ListArticle article) {
        this.holder = holder;
        this.article = article;
    }

    @Override
    public final void onFollowClick(FollowButton followButton) {
        holder.loadFeedAudioList(article);
    }
}
