/*
 * Forwards a click on the headline screen's refresh control to HeadlineActivity.refreshArticles.
 */
package com.fentedex.news.activity;

import android.view.View;

final class HeadlineRefreshClickListener implements View.OnClickListener {
    private final HeadlineActivity activity;

    HeadlineRefreshClickListener(HeadlineActivity headlineActivity) {
        this.activity = headlineActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.refreshArticles();
    }
}
