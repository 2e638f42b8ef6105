/*
 * Passes a boolean result on to the repository's stateListener, which is read when the callback
 * fires, and drops the result when openFeed has not registered a listener.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.activity.ResultCallbacks;

final class FollowStateForwarder implements ResultCallbacks.BooleanCallback {
    private final LocalNewsRepository repository;

    @Override
    public final void onResult(boolean result) {
        LocalNewsRepository repository = this.repository;
        if (repository.stateListener != null) {
            repository.stateListener.onResult(result);
        }
    }

    FollowStateForwarder(LocalNewsRepository repository) {
        this.repository = repository;
    }
}
