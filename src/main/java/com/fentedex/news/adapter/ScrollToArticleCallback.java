/*
 * Player bind callback that starts playback at a chosen article from a HorizontalListAdapter row.
 * When the holder has marked a play as pending, the callback first loads the adapter's articles as
 * a playlist named HEADLINE_HORIZONTAL_LIST plus the channel id, then clears the flag.
 */
package com.fentedex.news.adapter;

import android.text.TextUtils;

import com.fentedex.news.data.ListArticle;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.player.PlayerServiceManager;

final class ScrollToArticleCallback implements PlayerServiceManager.BindCallback {
    private final HorizontalListAdapter.ArticleViewHolder owner;
    private final ListArticle article;

    @Override
    public final void onPlayerReady(ListeningPlayer lp) {
        HorizontalListAdapter.ArticleViewHolder holder = this.owner;
        ListArticle article = this.article;
        if (holder.pendingPlay) {
            lp.loadPlaylist("HEADLINE_HORIZONTAL_LIST" + ((HorizontalListAdapter) holder.outer).channelId, ((HorizontalListAdapter) holder.outer).getArticles());
            holder.pendingPlay = false;
        }
        // Searches the adapter's articles by id and seeks to the first match; for example, a match
        // at index 3 seeks to item 3 and resumes. With no match, nothing is played.
        for (int i = 0; i < ((HorizontalListAdapter) holder.outer).getArticles().size(); i++) {
            if (TextUtils.equals(article.id, ((ListArticle) ((HorizontalListAdapter) holder.outer).getArticles().get(i)).id)) {
                lp.seekToItem(i);
                lp.resume();
                return;
            }
        }
    }

    ScrollToArticleCallback(HorizontalListAdapter.ArticleViewHolder owner, ListArticle article) {
        this.owner = owner;
        this.article = article;
    }
}
