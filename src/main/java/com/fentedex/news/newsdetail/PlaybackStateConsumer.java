/*
 * Keeps the detail page's listen button in step with playback state codes from PositionEvent.
 * Codes -1, 1, 4, 5 and 6 show the play icon. Code 0 shows the pause icon only when the shared
 * player's current article is this page's article and the player has an audio title. Codes 2 and 3
 * swap the button for the loading view, but only for this article.
 */
package com.fentedex.news.newsdetail;

import android.text.TextUtils;

import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.PositionEvent;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.transsnet.news.more.common.R;

final class PlaybackStateConsumer implements io.reactivex.functions.Consumer {
    private final NewsDetailActivity activity;

    PlaybackStateConsumer(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    @Override
    public final void accept(Object obj) {
        NewsDetailActivity newsDetailActivity = this.activity;
        int i = ((PositionEvent) obj).position;
        // Events that arrive before both views are set are dropped, not queued.
        if (newsDetailActivity.listenLoadingView != null && newsDetailActivity.audioPlayerView != null) {
            switch (i) {
                case -1:
                case 1:
                case 4:
                case 5:
                case 6:
                    newsDetailActivity.listenLoadingView.setVisibility(8);
                    newsDetailActivity.listenPlayButton.setVisibility(0);
                    newsDetailActivity.listenPlayButton.setImageResource(R.drawable.svg_detail_listening_play);
                    return;
                // For example, a code of 0 while another article plays leaves the button visible
                // with the play icon.
                case 0: {
                    newsDetailActivity.listenLoadingView.setVisibility(8);
                    newsDetailActivity.listenPlayButton.setVisibility(0);
                    ListeningPlayer listeningPlayer = PlayerServiceManager.getInstance().player;
                    // Show "pause" only while this article is the one playing
                    if (listeningPlayer != null && TextUtils.equals(listeningPlayer.getCurrentArticleId(), newsDetailActivity.article.id) && listeningPlayer.hasAudioTitle()) {
                        newsDetailActivity.listenPlayButton.setImageResource(R.drawable.svg_detail_listening_pause);
                        return;
                    }
                    newsDetailActivity.listenPlayButton.setImageResource(R.drawable.svg_detail_listening_play);
                    return;
                }
                case 2:
                case 3: {
                    ListeningPlayer listeningPlayer = PlayerServiceManager.getInstance().player;
                    // When another article is in these states, both views keep their current
                    // visibility.
                    if (listeningPlayer != null && TextUtils.equals(listeningPlayer.getCurrentArticleId(), newsDetailActivity.article.id)) {
                        newsDetailActivity.listenLoadingView.setVisibility(0);
                        newsDetailActivity.listenPlayButton.setVisibility(8);
                    }
                    return;
                }
                // Any other code leaves the views untouched.
                default:
                    return;
            }
        }
    }
}
