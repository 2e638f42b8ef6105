/*
 * A single shared completion listener that activates fetched values through RemoteConfigFetchTask
 * whenever a fetch completes, whether it succeeded or failed.
 */
package com.fentedex.news.remoteconfig;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class RemoteConfigListener implements OnCompleteListener<Void> {
    static final OnCompleteListener<Void> instance = new RemoteConfigListener();

    private RemoteConfigListener() {
    }

    @Override
    public void onComplete(Task<Void> doneTask) {
        RemoteConfigFetchTask.applyYoutubePlayerFlag();
    }
}
