/*
 * Starts a Firebase Remote Config fetch when run. The completion listener then calls
 * applyYoutubePlayerFlag, which activates the fetched values and copies use_youtube_player into
 * RemoteConfigManager.
 */
package com.fentedex.news.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

final class RemoteConfigFetchTask implements Runnable {

    @Override
    public final void run() {
        FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(RemoteConfigListener.instance);
    }

    static final void applyYoutubePlayerFlag() {
        FirebaseRemoteConfig.getInstance().activateFetched();
        RemoteConfigManager.useYoutubePlayer = FirebaseRemoteConfig.getInstance().getBoolean("use_youtube_player");
    }

}
