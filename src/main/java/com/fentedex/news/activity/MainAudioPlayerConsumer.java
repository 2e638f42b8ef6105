/*
 * Shows the audio player on the main screen according to DurationEvent codes, inflating its
 * ViewStub only when first needed. Code 1 shows the player. Code 2 also attaches the current
 * player from PlayerServiceManager before showing it, and other codes are ignored.
 */
package com.fentedex.news.activity;

import android.view.ViewStub;

import com.fentedex.news.listening.DurationEvent;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.listening.widget.AudioPlayerView;
import com.transsnet.news.more.common.R;

final class MainAudioPlayerConsumer implements io.reactivex.functions.Consumer {
    private final MainActivity activity;

    MainAudioPlayerConsumer(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object o) {
        MainActivity activity = this.activity;
        DurationEvent event = (DurationEvent) o;
        switch (event.duration) {
            case 1:
                // The stub can be inflated only once, so the view is cached on the activity.
                if (null == activity.audioPlayerView) {
                    ViewStub viewStub = activity.findViewById(R.id.listening_audio_player_view);
                    activity.audioPlayerView = (AudioPlayerView) viewStub.inflate();
                }
                activity.audioPlayerView.showPlayer();
                break;
            case 2:
                // Code 2 also inflates the view when it is missing, so the player appears even if
                // no code 1 event came first.
                if (null == activity.audioPlayerView) {
                    ViewStub viewStub = activity.findViewById(R.id.listening_audio_player_view);
                    activity.audioPlayerView = (AudioPlayerView) viewStub.inflate();
                }
                if (null != activity.audioPlayerView) {
                    activity.audioPlayerView.setPlayer(PlayerServiceManager.getInstance().player);
                    activity.audioPlayerView.showPlayer();
                }
                break;
        }
    }
}
