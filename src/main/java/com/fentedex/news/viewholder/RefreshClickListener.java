/*
 * Passes every click on to the RefreshHolder it was built with by calling its onRefresh.
 */
package com.fentedex.news.viewholder;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {

    private final RefreshHolder holder;

    RefreshClickListener(RefreshHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        holder.onRefresh();
    }
}
