/*
 * Passes each KeyValueEvent's key and value to the headline presenter through notifyPlayerChanged.
 */
package com.fentedex.news.activity;

import com.fentedex.news.listening.KeyValueEvent;

final class HeadlinePlayerConsumer implements io.reactivex.functions.Consumer {
    private final HeadlineActivity activity;

    HeadlinePlayerConsumer(HeadlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object o) {
        HeadlineActivity activity = this.activity;
        KeyValueEvent event = (KeyValueEvent) o;
        // Events that arrive before the presenter exists, and null events, are dropped rather than
        // queued.
        if (null == activity.presenter) {
            return;
        }
        if (null == event) {
            return;
        }
        activity.presenter.notifyPlayerChanged(event.key, event.value);
    }
}
