/*
 * Scrolls the detail container down by the measured height of the content_detail view, bringing
 * what lies below the article into view.
 */
package com.fentedex.news.microblog.ui;

import android.view.View;

import com.transsnet.news.more.common.R;

final class ScrollToContentRunnable implements Runnable {

    @Override
    public final void run() {
        View contentView = activity.findViewById(R.id.content_detail);
        activity.contentContainer.smoothScrollTo(0, contentView.getHeight());
    }

    ScrollToContentRunnable(MicroBlogDetailActivity activity) {
        this.activity = activity;
    }

    private final MicroBlogDetailActivity activity;
}
