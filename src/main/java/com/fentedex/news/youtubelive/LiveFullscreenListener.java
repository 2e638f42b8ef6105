/*
 * Copies each fullscreen change the YouTube player reports into isFullscreen on the object reached
 * through owner.this$0.
 */
package com.fentedex.news.youtubelive;

final class LiveFullscreenListener implements com.google.android.youtube.player.YouTubePlayer.OnFullscreenListener {
    private final YoutubeLiveActivity$3 owner;

    @Override
    public final void onFullscreen(boolean b) {
        this.owner.this$0.isFullscreen = b;
    }

    LiveFullscreenListener(YoutubeLiveActivity$3 youtubeLiveActivity$3) {
        this.owner = youtubeLiveActivity$3;
    }
}
