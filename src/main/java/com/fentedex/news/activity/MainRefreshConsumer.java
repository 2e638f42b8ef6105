/*
 * Refreshes the main activity's account UI on every emission, ignoring the value emitted.
 */
package com.fentedex.news.activity;

final class MainRefreshConsumer implements io.reactivex.functions.Consumer {
    private final MainActivity activity;

    MainRefreshConsumer(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object o) {
        activity.refreshAccountUi();
    }
}
