/*
 * Click handler that finishes the adapter's activity when one is set; with no activity the click
 * does nothing.
 */
package com.fentedex.news.newsdetail.original;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    private final CommentAdapter.FinishHolder holder;

    @Override
    public final void onClick(View v) {
        if (this.holder.adapter.activity != null) {
            this.holder.adapter.activity.finish();
        }
    }

    FinishClickListener(CommentAdapter.FinishHolder holder) {

        this.holder = holder;
    }
}
