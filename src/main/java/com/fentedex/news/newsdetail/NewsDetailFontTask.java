/*
 * Runnable that shows the detail screen's loading view when run, so the call can be posted for
 * later.
 */
package com.fentedex.news.newsdetail;

final class NewsDetailFontTask implements Runnable {

    private final NewsDetailActivity activity;

    public final void run() {
        activity.loadingView.show();
    }

    NewsDetailFontTask(NewsDetailActivity activity) {
        this.activity = activity;
    }
}
