/*
 * Applies a subscribed or unsubscribed state to the detail screen's subscribe button; setActive
 * posts it through the button so it runs on the UI thread.
 */
package com.fentedex.news.football.activity;

final class SubscribedStateRunnable implements Runnable {
    private final MatchDetailsActivity activity;
    private final boolean subscribed;

    @Override
    public final void run() {
        activity.subscribeButton.setSubscribe(subscribed);
    }

    SubscribedStateRunnable(MatchDetailsActivity activity, boolean subscribed) {
        this.activity = activity;
        this.subscribed = subscribed;
    }
}
