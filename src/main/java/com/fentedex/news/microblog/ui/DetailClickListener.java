/*
 * Click handler that passes any click to the detail activity's back handling, so the view acts as
 * a back button.
 */
package com.fentedex.news.microblog.ui;

import android.view.View;

final class DetailClickListener implements View.OnClickListener {
    DetailClickListener(MicroBlogDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }

    private final MicroBlogDetailActivity activity;
}
