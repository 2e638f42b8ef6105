package com.fentedex.news.youtubelive;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * The live screen's player callback: plays the event's stream on a fresh player and follows
 * fullscreen; a failure the user can mend shows the library's dialog.
 */
final class YoutubeLiveActivity$3 implements YouTubePlayer.OnInitializedListener {
    final YoutubeLiveActivity this$0;

    YoutubeLiveActivity$3(YoutubeLiveActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this$0.youTubePlayer = player;
        player.setOnFullscreenListener(new LiveFullscreenListener(this));
        // article is set by the successful load that creates this player, so the check is only a
        // guard. A restored player keeps its stream.
        if (!wasRestored && this$0.article != null) {
            // originUrl may be a link or a bare id; videoIdOf takes either.
            player.loadVideo(YoutubeDetailActivity.videoIdOf(this$0.article.originUrl));
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Other failures leave the screen open, with the post list still usable.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this$0, 1).show();
        }
    }
}
