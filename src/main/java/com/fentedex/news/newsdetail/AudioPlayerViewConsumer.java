/*
 * Drives the detail page's audio player view from DurationEvent values on an Rx stream. A value of
 * 1 shows the player, inflating it from its ViewStub first if needed. A value of 2 hands the view
 * the player held by PlayerServiceManager, and any other value is ignored.
 */
package com.fentedex.news.newsdetail;

import android.view.ViewStub;

import com.fentedex.news.listening.DurationEvent;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.listening.widget.AudioPlayerView;
import com.transsnet.news.more.common.R;

final class AudioPlayerViewConsumer implements io.reactivex.functions.Consumer {
    private final NewsDetailActivity activity;

    AudioPlayerViewConsumer(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    @Override
    public final void accept(Object obj) {
        NewsDetailActivity newsDetailActivity = this.activity;
        switch (((DurationEvent) obj).duration) {
            case 1:
                // The player view is inflated lazily on first use
                if (newsDetailActivity.audioPlayerView == null) {
                    newsDetailActivity.audioPlayerView = (AudioPlayerView) ((ViewStub) newsDetailActivity.findViewById(R.id.listening_audio_player_view)).inflate();
                }
                newsDetailActivity.audioPlayerView.showPlayer();
                return;
            // This case only rebinds a view that already exists, so a 2 arriving before any 1 does
            // nothing.
            case 2:
                if (newsDetailActivity.audioPlayerView != null) {
                    newsDetailActivity.audioPlayerView.setPlayer(PlayerServiceManager.getInstance().player);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
