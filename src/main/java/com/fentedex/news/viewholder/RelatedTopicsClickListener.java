/*
 * Forwards every click on the view it is attached to to the holder's openExplore.
 */
package com.fentedex.news.viewholder;

import android.view.View;

final class RelatedTopicsClickListener implements View.OnClickListener {
    private final RelatedTopicsHolder holder;

    RelatedTopicsClickListener(RelatedTopicsHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        holder.openExplore();
    }
}
