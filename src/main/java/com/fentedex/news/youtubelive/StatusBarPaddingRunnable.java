/*
 * When run, raises the collapsible toolbar's minimum height by the status bar height. Each run
 * adds the height on top of the current minimum, so two runs add it twice.
 */
package com.fentedex.news.youtubelive;

import android.content.Context;

import com.fentedex.news.util2.StatusBarUtils2;

final class StatusBarPaddingRunnable implements Runnable {
    private final YoutubeLiveActivity activity;

    @Override
    public final void run() {
        YoutubeLiveActivity youtubeLiveActivity = this.activity;
        youtubeLiveActivity.collapsibleToolbar.setMinimumHeight(youtubeLiveActivity.collapsibleToolbar.getMinimumHeight() + StatusBarUtils2.getStatusBarHeight((Context) youtubeLiveActivity));
    }

    StatusBarPaddingRunnable(YoutubeLiveActivity youtubeLiveActivity) {
        this.activity = youtubeLiveActivity;
    }
}
