package com.fentedex.news.listening.widget;

import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.listening.player.PlayerServiceManager;

final
/**
 * Click listener for the autoplay option of the player dialog
 */
class AutoplayClickListener implements View.OnClickListener {

    private final AudioPlayerView playerView;

    @Override
    public final void onClick(final View view) {
        // Set before resume so the service manager sees the connection as manual when playback
        // starts.
        PlayerServiceManager.getInstance().connected = true;
        // With no controller, the dialog still closes and the click is still reported.
        if (playerView.player != null) {
            playerView.player.resume();
        }
        // Cancels the pending autoplay so it cannot start playback a second time after this click.
        playerView.removeCallbacks(playerView.dismissTip);
        playerView.noWifiTip.dismiss();

        ReportEvent event = new ReportEvent.ReportEventBuilder().setAction("button_click")
                .setReferrer("listen_player_notification_autoplay").build();
        AnalyticsReporter.reportEvent(event);
    }

    AutoplayClickListener(final AudioPlayerView playerView) {
        this.playerView = playerView;
    }
}
