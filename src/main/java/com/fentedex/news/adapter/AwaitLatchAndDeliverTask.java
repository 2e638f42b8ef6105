/*
 * Blocks a background thread until the adapter's loadLatch is counted down, then posts a
 * DeliverAudioListTask to the main thread with the fetched articles.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.util2.ThreadUtils;

import java.util.List;

final class AwaitLatchAndDeliverTask implements Runnable {

    private final RelatedNewsAdapter owner;
    private final RelatedNewsAdapter.RelatedNewsViewHolder holder;
    private final List articles;

    @Override
    public void run() {
        // With no latch there is nothing to wait on, so the list is dropped rather than delivered.
        if (owner.loadLatch == null) {
            return;
        }

        try {
            owner.loadLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ThreadUtils.postToMain(new DeliverAudioListTask(holder, articles));
    }

    AwaitLatchAndDeliverTask(RelatedNewsAdapter owner, RelatedNewsAdapter.RelatedNewsViewHolder holder, List articles) {
        this.owner = owner;
        this.holder = holder;
        this.articles = articles;
    }
}
