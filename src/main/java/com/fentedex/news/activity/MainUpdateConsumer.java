/*
 * Adds or removes a badge on the main bottom navigation, depending on a ResourceHolder's flag and
 * view id.
 */
package com.fentedex.news.activity;

import com.fentedex.news.base2.ResourceHolder;

final class MainUpdateConsumer implements io.reactivex.functions.Consumer {
    private final MainActivity activity;

    MainUpdateConsumer(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object o) {
        MainActivity activity = this.activity;
        ResourceHolder resource = (ResourceHolder) o;
        if (resource.flag) {
            int viewId = resource.viewId;
            String label = resource.label;
            // Any existing badge for the view is removed first. The new label is then added
            // through a post to bottomNav, so the add runs later on the UI thread's queue.
            activity.removeBadgeView(viewId);
            activity.bottomNav.post(new AddBadgeRunnable(activity, viewId, label));
        } else {
            activity.removeBadgeView(resource.viewId);
        }
    }
}
