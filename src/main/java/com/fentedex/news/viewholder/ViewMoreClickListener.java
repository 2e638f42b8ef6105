/*
 * Forwards a click to the FollowRecommendHolder passed in at construction by calling its
 * openFollowPage; it keeps that holder for its whole lifetime.
 */
package com.fentedex.news.viewholder;

import android.view.View;

final class ViewMoreClickListener implements View.OnClickListener {

    private final FollowRecommendHolder holder;

    ViewMoreClickListener(FollowRecommendHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        holder.openFollowPage();
    }
}
