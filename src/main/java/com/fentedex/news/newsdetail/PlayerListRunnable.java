/*
 * Gives the ListeningPlayer a list of items as its playlist, under the activity's playlistName,
 * with false as the third argument. AwaitPlayerRunnable posts it to the main thread once the load
 * latch opens.
 */
package com.fentedex.news.newsdetail;

import com.fentedex.news.listening.ListeningPlayer;

import java.util.List;

final class PlayerListRunnable implements Runnable {
    private final NewsDetailActivity.PlaylistCallback holder;
    private final ListeningPlayer player;
    private final List items;

    PlayerListRunnable(NewsDetailActivity.PlaylistCallback playlistCallback, ListeningPlayer listeningPlayer, List list) {
        this.holder = playlistCallback;
        this.player = listeningPlayer;
        this.items = list;
    }

    @Override
    public final void run() {
        NewsDetailActivity.PlaylistCallback playlistCallback = this.holder;
        // playlistName is read when the task runs, not when it is created.
        this.player.updatePlaylist(playlistCallback.activity.playlistName, this.items, false);
    }
}
