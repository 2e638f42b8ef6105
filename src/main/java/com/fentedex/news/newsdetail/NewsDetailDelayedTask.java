/*
 * Runnable that calls the activity's static saveRead for the activity held by the given chrome
 * client when it runs.
 */
package com.fentedex.news.newsdetail;

final class NewsDetailDelayedTask implements Runnable {

    private final NewsDetailActivity.DetailChromeClient source;

    public final void run() {
        NewsDetailActivity.saveRead(source.activity);
    }

    NewsDetailDelayedTask(NewsDetailActivity.DetailChromeClient source) {
        this.source = source;
    }
}
