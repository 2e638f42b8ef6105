/*
 * Closes HeadlineActivity by calling finish() when its close control is tapped.
 */
package com.fentedex.news.activity;

import android.view.View;

final class HeadlineCloseClickListener implements View.OnClickListener {
    private final HeadlineActivity activity;

    HeadlineCloseClickListener(HeadlineActivity headlineActivity) {
        this.activity = headlineActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
