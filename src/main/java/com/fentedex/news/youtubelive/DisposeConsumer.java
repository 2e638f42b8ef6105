/*
 * Consumer that ignores the value it receives. It pauses the activity's YouTube player only when a
 * player exists and is currently playing.
 */
package com.fentedex.news.youtubelive;

final class DisposeConsumer implements io.reactivex.functions.Consumer {
    private final YoutubeLiveActivity activity;

    @Override
    public final void accept(Object obj) {
        if (this.activity.youTubePlayer != null && this.activity.youTubePlayer.isPlaying()) {
            this.activity.youTubePlayer.pause();
        }
    }

    DisposeConsumer(YoutubeLiveActivity youtubeLiveActivity) {
        this.activity = youtubeLiveActivity;
    }
}
