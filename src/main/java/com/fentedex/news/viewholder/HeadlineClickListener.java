/*
 * Forwards taps on the headline row to HeadlineNormalHolder.onReadMoreClick, which reports the tap
 * and opens the headline screen.
 */
package com.fentedex.news.viewholder;

import android.view.View;

final class HeadlineClickListener implements View.OnClickListener {

    private final HeadlineNormalHolder headlineHolder;

    HeadlineClickListener(HeadlineNormalHolder headlineHolder) {
        this.headlineHolder = headlineHolder;
    }

    @Override
    public final void onClick(View v) {
        headlineHolder.onReadMoreClick();
    }
}
