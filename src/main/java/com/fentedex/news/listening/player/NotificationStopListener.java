/*
 * When the player reports a playback change, tears down the audio notification: cancels it,
 * unregisters its action receiver, and resets the shared flags so that a later start() subscribes
 * again.
 */
package com.fentedex.news.listening.player;

import com.fentedex.news.listening.PlayerListener;

final class NotificationStopListener implements PlayerListener {
    private final AudioNotification audioNotification;

    @Override
    public final void onPlaybackChanged() {
        AudioNotification notification = this.audioNotification;
        notification.stop();
        if (notification.receiverRegistered && notification.context != null && notification.receiver != null) {
            notification.context.unregisterReceiver(notification.receiver);
        }

        // State 5 also stops a late cover load from posting again.
        notification.playbackState = 5;
        notification.lastState = -1;
        notification.notificationShown = false;
        notification.receiverRegistered = false;
    }

    NotificationStopListener(AudioNotification audioNotification) {
        this.audioNotification = audioNotification;
    }
}
