/*
 * On any event, clears the activity's readerMode flag and then calls toggleReadMode, so the toggle
 * runs from readerMode false whatever the flag held before.
 */
package com.fentedex.news.newsdetail;

final class ReloadConsumer implements io.reactivex.functions.Consumer {
    private final NewsDetailActivity activity;

    ReloadConsumer(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    @Override
    public final void accept(Object obj) {
        NewsDetailActivity newsDetailActivity = this.activity;
        newsDetailActivity.readerMode = false;
        newsDetailActivity.toggleReadMode();
    }
}
