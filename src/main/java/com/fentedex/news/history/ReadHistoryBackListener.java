/*
 * Click listener that sends every click to the read-history activity's onBackPressed.
 */
package com.fentedex.news.history;

import android.view.View;

final class ReadHistoryBackListener implements View.OnClickListener {
    private final ReadHistoryActivity activity;

    @Override
    public final void onClick(View v) {
        this.activity.onBackPressed();
    }

    ReadHistoryBackListener(ReadHistoryActivity activity) {
        this.activity = activity;
    }
}
