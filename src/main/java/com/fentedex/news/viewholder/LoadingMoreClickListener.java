/*
 * Forwards taps on the loading footer to LoadingHolder.retryLoadMore, which starts another load
 * through the presenter.
 */
package com.fentedex.news.viewholder;

import android.view.View;

final class LoadingMoreClickListener implements View.OnClickListener {

    private final LoadingHolder loadingHolder;

    LoadingMoreClickListener(LoadingHolder loadingHolder) {
        this.loadingHolder = loadingHolder;
    }

    @Override
    public final void onClick(View v) {
        loadingHolder.retryLoadMore();
    }
}
