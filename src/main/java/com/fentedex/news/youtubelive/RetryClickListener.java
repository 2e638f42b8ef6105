/*
 * Reload listener for the load-state view. Any retry tap, whatever view it came from, calls
 * reloadContent on the activity given at construction.
 */
package com.fentedex.news.youtubelive;

import android.view.View;

import com.fentedex.news.widget.loadstate.callback.LoadCallback;

final class RetryClickListener implements LoadCallback.OnReloadListener {
    private final YoutubeLiveActivity activity;

    RetryClickListener(YoutubeLiveActivity youtubeLiveActivity) {
        this.activity = youtubeLiveActivity;
    }

    @Override
    public final void onReload(View view) {
        this.activity.reloadContent();
    }
}
