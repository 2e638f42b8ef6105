package com.fentedex.news.activity;

import com.fentedex.news.base2.ResourceHolder;

/**
 * Updates a tab badge; when the flag is set, a follow-up is also posted for the same view and
 * label.
 */
final class MainUpdateConsumer implements d.b.d.f_2 {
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
            activity.updateBadge(viewId);
            // Posted to the root view so it runs after the badge update and on the UI thread.
            activity.rootView.post(new MainActivity$5(activity, viewId, label));
        } else {
            activity.updateBadge(resource.viewId);
        }
    }
}
