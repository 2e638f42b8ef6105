/*
 * Forwards view attach and detach notifications to ViewEventHelper, so this tracker adds no
 * behaviour of its own.
 */
package com.netease.caipiao.dcsdk;

import android.view.View;

import com.netease.caipiao.dcsdk.callback.view.ViewEventHelper;

public class DefaultViewTracker implements ViewTracker {
    @Override
    public void onViewAttached(View containerView) {
        ViewEventHelper.handleAttached(containerView);
    }

    @Override
    public void onViewDetached(View containerView) {
        ViewEventHelper.handleDetached(containerView);
    }

}
