/*
 * Handles a click on the pause option of the player's noWifiTip: it cancels the view's pending
 * dismissTip callback, dismisses the tip at once and reports a button_click event with the pause
 * referrer through AnalyticsReporter.
 */
package com.fentedex.news.listening.widget;

import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;

final
/**
 * Click listener for the pause option of the player dialog
 */
class PauseClickListener implements View.OnClickListener {

    private final AudioPlayerView playerView;

    @Override
    public final void onClick(final View view) {
        // Removing the posted dismissTip first stops it from running later against a tip that is
        // already closed here.
        playerView.removeCallbacks(playerView.dismissTip);
        playerView.noWifiTip.dismiss();

        ReportEvent event = new ReportEvent.ReportEventBuilder().setAction("button_click")
                .setReferrer("listen_player_notification_pause").build();
        AnalyticsReporter.reportEvent(event);
    }

    PauseClickListener(final AudioPlayerView playerView) {
        this.playerView = playerView;
    }
}
