/*
 * Updates the audio player view on the headline screen according to DurationEvent codes. Code 1
 * inflates the ViewStub on first use and shows the player. Code 2 only attaches the current player
 * to a view that already exists, and other codes are ignored.
 */
package com.fentedex.news.activity;

import android.view.ViewStub;

import com.fentedex.news.listening.DurationEvent;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.listening.widget.AudioPlayerView;
import com.transsnet.news.more.common.R;

final class HeadlineAudioPlayerConsumer implements io.reactivex.functions.Consumer {
    private final HeadlineActivity activity;

    HeadlineAudioPlayerConsumer(HeadlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object o) {
        HeadlineActivity activity = this.activity;
        DurationEvent event = (DurationEvent) o;
        switch (event.duration) {
            case 1:
                // A ViewStub can be inflated only once, so the inflated view is cached on the
                // activity and reused afterwards.
                if (null == activity.audioPlayerView) {
                    ViewStub viewStub = activity.findViewById(R.id.listening_audio_player_view);
                    activity.audioPlayerView = (AudioPlayerView) viewStub.inflate();
                }
                activity.audioPlayerView.showPlayer();
                break;
            case 2:
                // Code 2 never inflates the view here, so it does nothing until a code 1 event has
                // arrived.
                if (null != activity.audioPlayerView) {
                    activity.audioPlayerView.setPlayer(PlayerServiceManager.getInstance().player);
                }
                break;
        }
    }
}
