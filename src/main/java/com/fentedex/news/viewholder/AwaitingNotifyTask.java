/*
 * Runs off the main thread to wait on the latch of the callback's holder, then fetches the player
 * from the player service manager and, if one exists, posts the callback with that player and the
 * stored items to the main thread. When the holder has no latch, nothing happens at all.
 */
package com.fentedex.news.viewholder;

import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.util2.ThreadUtils;

import java.util.List;

final class AwaitingNotifyTask implements Runnable {

    private final ArticleViewHolder2.ResultCallback callback;
    private final List items;

    AwaitingNotifyTask(ArticleViewHolder2.ResultCallback callback, List items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void run() {
        ArticleViewHolder2.ResultCallback callback = this.callback;
        List items = this.items;
        if (callback.holder.latch != null) {
            try {
                // This call blocks until the latch opens, so the task must not run on the main
                // thread.
                callback.holder.latch.await();
            } catch (InterruptedException ignore) {
                // An interrupt is only logged, and the player lookup and callback below still go
                // ahead.
                ignore.printStackTrace();
            }

            ListeningPlayer player = PlayerServiceManager.getInstance().player;
            if (player != null) {
                ThreadUtils.postToMain(() -> callback.onResult(player, items));
            }
        }
    }
}
