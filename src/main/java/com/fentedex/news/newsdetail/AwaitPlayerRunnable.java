/*
 * Blocks on the activity's loadLatch, then posts a PlayerListRunnable to the main thread so the
 * shared player receives the given items as its playlist.
 */
package com.fentedex.news.newsdetail;

import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.util2.ThreadUtils;

import java.util.List;

final class AwaitPlayerRunnable implements Runnable {
    private final NewsDetailActivity.PlaylistCallback holder;
    private final List items;

    AwaitPlayerRunnable(NewsDetailActivity.PlaylistCallback playlistCallback, List list) {
        this.holder = playlistCallback;
        this.items = list;
    }

    @Override
    public final void run() {
        NewsDetailActivity.PlaylistCallback playlistCallback = this.holder;
        List list = this.items;
        // With no latch set, nothing waits and nothing is posted.
        if (playlistCallback.activity.loadLatch != null) {
            try {
                playlistCallback.activity.loadLatch.await();
            } catch (InterruptedException e) {
                // An interrupted wait is only logged and still falls through to posting the
                // playlist.
                e.printStackTrace();
            }
            ListeningPlayer player = PlayerServiceManager.getInstance().player;
            // If the service has no player after the wait, the items are dropped.
            if (player != null) {
                ThreadUtils.postToMain(new PlayerListRunnable(playlistCallback, player, list));
            }
        }
    }
}
