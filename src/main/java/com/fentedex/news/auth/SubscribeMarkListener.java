/*
 * A shared, stateless listener that records a successful Firebase topic subscription, so
 * subscribeToTopic2 skips that subscription on later calls.
 */
package com.fentedex.news.auth;

import com.google.android.gms.tasks.OnSuccessListener;

final class SubscribeMarkListener implements OnSuccessListener<Void> {

    static final OnSuccessListener<Void> instance;

    private SubscribeMarkListener() {
    }

    static {
        instance = new SubscribeMarkListener();
    }

    @Override
    public void onSuccess(Void result) {
        AccountHelper.markSubscribeSuccess();
    }

}
