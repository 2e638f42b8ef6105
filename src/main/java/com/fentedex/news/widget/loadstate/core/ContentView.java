package com.fentedex.news.widget.loadstate.core;

import com.fentedex.news.widget.loadstate.callback.LoadCallback;

/**
 * The content state: the registered view itself, no view of its own.
 */
public final class ContentView extends LoadCallback {
    @Override
    protected int getLayoutId() {
        // Never inflated: LoadLayout shows the content for this class and never calls showIn.
        return 0;
    }
}
