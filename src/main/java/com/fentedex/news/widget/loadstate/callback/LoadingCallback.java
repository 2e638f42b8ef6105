package com.fentedex.news.widget.loadstate.callback;

import com.fentedex.news.R;

/**
 * The loading state: a spinner over the page; a tap does not reload.
 */
public class LoadingCallback extends LoadCallback {
    @Override
    protected int getLayoutId() {
        return R.layout.layout_load_loading;
    }

    @Override
    protected boolean isRetryEnabled() {
        return false;
    }
}
