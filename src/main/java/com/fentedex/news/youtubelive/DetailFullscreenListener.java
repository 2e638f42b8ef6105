/*
 * Copies each fullscreen change reported by the YouTube player into the isFullscreen field of the
 * object held in owner.this$0.
 */
package com.fentedex.news.youtubelive;

final class DetailFullscreenListener implements com.google.android.youtube.player.YouTubePlayer.OnFullscreenListener {
    private final YoutubeDetailActivity$1 owner;

    @Override
    public final void onFullscreen(boolean b) {
        this.owner.this$0.isFullscreen = b;
    }

    DetailFullscreenListener(YoutubeDetailActivity$1 youtubeDetailActivity$1) {
        this.owner = youtubeDetailActivity$1;
    }
}
