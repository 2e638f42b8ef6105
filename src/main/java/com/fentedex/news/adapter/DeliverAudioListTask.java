package com.fentedex.news.adapter;

import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.player.PlayerServiceManager;

import java.util.List;

/**
 * Main-thread step that loads the fetched list into the player under the same playlist name used
 * by loadArticle, without auto-starting.
 */
final class DeliverAudioListTask implements Runnable {

    private final RelatedNewsAdapter.RelatedNewsViewHolder holder;
    private final List articles;

    @Override
    public void run() {

        ListeningPlayer player = PlayerServiceManager.getInstance().player;
        // If the player is no longer bound by now, the list is dropped.
        if (player != null) {
            player.updatePlaylist("RELATED_LIST" + holder.channelId, articles, false);
        }
    }

    DeliverAudioListTask(RelatedNewsAdapter.RelatedNewsViewHolder holder, List articles) {
        this.holder = holder;
        this.articles = articles;
    }
}
