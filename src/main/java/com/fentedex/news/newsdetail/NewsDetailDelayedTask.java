package com.fentedex.news.newsdetail;

final class NewsDetailDelayedTask implements Runnable {

    private final NewsDetailActivity$12 source;

    /**
     * Runs the activity's delayed action when posted to a handler.
     */
    public final void run() {
        NewsDetailActivity.access$21200(source.this$0);
    }

    NewsDetailDelayedTask(NewsDetailActivity$12 source) {
        this.source = source;
    }
}
