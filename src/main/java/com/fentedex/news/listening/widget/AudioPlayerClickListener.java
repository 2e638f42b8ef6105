/*
 * Handles a click on the audio player view by reporting an analytics event and then opening the
 * screen for the article that is playing. All state is read from the player held by the
 * AudioPlayerView passed in. When there is no player, no current article id or no context, it only
 * re-applies the stored progress and opens nothing. Otherwise the player's hasAudioTitle result
 * picks both the event's source type and the destination: the news detail screen or the podcast
 * detail screen.
 */
package com.fentedex.news.listening.widget;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.listening.activity.PodcastDetailActivity;
import com.fentedex.news.listening.player.PlaylistCache;
import com.fentedex.news.newsdetail.NewsDetailActivity;

final class AudioPlayerClickListener implements View.OnClickListener {
    private final AudioPlayerView playerView;

    AudioPlayerClickListener(AudioPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onClick(View v) {
        // Any one missing piece stops the click here; setProgress with the shared static progress
        // value just redraws the last known ring state.
        if (playerView.player == null || TextUtils.isEmpty(playerView.player.getCurrentArticleId()) || playerView.getContext() == null) {
            playerView.setProgress(AudioPlayerView.progress);
            return;
        }
        ListArticle art = playerView.player.getCurrentArticle();
        if (art != null && art.audioVO != null) {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.itemId = art.id;
            builder.action = "button_click";
            // The same hasAudioTitle check chooses the destination below, so "6" pairs with the
            // podcast screen and "0" with the news detail screen.
            builder.sourceType = playerView.player.hasAudioTitle() ? "6" : "0";
            builder.referrer = "listen_player2_circle";
            AnalyticsReporter.reportEvent(builder.build());
        }
        if (!playerView.player.hasAudioTitle()) {
            // The playlist is cached under the source id before launching, and that same id goes
            // into the intent as play_list_name, pairing the intent with the cached list.
            PlaylistCache.getInstance().putArticleList(playerView.player.getSourceId(), playerView.player.getPlaylist());
            // With CLEAR_TOP plus SINGLE_TOP, an existing NewsDetailActivity in the task is
            // brought forward and given the new intent rather than stacked again; NEW_TASK allows
            // starting from a context that is not an Activity.
            playerView.getContext().startActivity(new Intent(playerView.getContext(), NewsDetailActivity.class)
                    .putExtra("key_news_id", playerView.player.getCurrentArticleId())
                    .putExtra("play_list_name", playerView.player.getSourceId())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
           PodcastDetailActivity.launchWithAudio(playerView.getContext(), playerView.player.getCurrentArticle().audioVO);
        }
    }
}
