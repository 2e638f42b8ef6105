/*
 * Runnable that LabelDataCallback posts through ThreadUtils.postToMain; it rebuilds the
 * presenter's data and scrolls the view to the top.
 */
package com.fentedex.news.adapter;

final class LabelRefreshTask implements Runnable {
    final LabelDataCallback callback;

    LabelRefreshTask(LabelDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.presenter.notifyDataChange();
        callback.presenter.view.scrollToTop();
    }
}
