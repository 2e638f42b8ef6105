package com.fentedex.news.youtubelive;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * The detail screen's player callback: plays the clip on a fresh player and follows fullscreen;
 * a failure the user can mend shows the library's dialog, any other closes the screen.
 */
final class YoutubeDetailActivity$1 implements YouTubePlayer.OnInitializedListener {
    final YoutubeDetailActivity this$0;

    YoutubeDetailActivity$1(YoutubeDetailActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Kept on the activity so back can leave fullscreen; it stays null until initialisation
        // succeeds.
        this$0.youTubePlayer = player;
        player.setOnFullscreenListener(new DetailFullscreenListener(this));
        // A restored player keeps its clip and position, and loading it again would restart the
        // clip.
        if (!wasRestored) {
            player.loadVideo(this$0.videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Without a player the screen has nothing to show, so a failure the user can't mend closes
        // it.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this$0, 1).show();
        } else {
            this$0.finish();
        }
    }
}
