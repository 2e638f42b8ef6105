/*
 * Wraps a Runnable so that the wrapped code is posted to the main thread through
 * ThreadUtils.postToMain, on whichever thread this wrapper runs.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.util2.ThreadUtils;

final class RefreshRunnable implements Runnable {
    private final Runnable callback;

    @Override
    public final void run() {
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public final void run() {
                RefreshRunnable.this.callback.run();
            }
        });
    }

    RefreshRunnable(Runnable callback) {
        this.callback = callback;
    }
}
