/*
 * Switches the detail page out of its loading look. It hides the web progress bar and read-mode
 * title (GONE), shows the comment bar (VISIBLE), clears the web container's padding, and schedules
 * a NewsDetailDelayedTask on the main thread five seconds later.
 */
package com.fentedex.news.newsdetail;

import com.fentedex.news.util2.ThreadUtils;

final class HideViewsRunnable implements Runnable {
    private final NewsDetailActivity.DetailChromeClient holder;

    HideViewsRunnable(NewsDetailActivity.DetailChromeClient detailChromeClient) {
        this.holder = detailChromeClient;
    }

    @Override
    public final void run() {
        NewsDetailActivity.DetailChromeClient detailChromeClient = this.holder;
        detailChromeClient.activity.webProgressBar.setVisibility(8);
        detailChromeClient.activity.commentView.setVisibility(0);
        detailChromeClient.activity.webContainer.setPadding(0, 0, 0, 0);
        // The read-mode title view may be absent, so it alone is null-checked.
        if (detailChromeClient.activity.readModeTitleView != null) {
            detailChromeClient.activity.readModeTitleView.setVisibility(8);
        }
        ThreadUtils.postToMainDelayed(new NewsDetailDelayedTask(detailChromeClient), 5000L);
    }
}
