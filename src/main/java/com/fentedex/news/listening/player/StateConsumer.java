/*
 * Takes each PositionEvent from the bus, copies its position into the notification's
 * playbackState, turns 2 into 3 while a next tap is pending, and rebuilds the notification.
 */
package com.fentedex.news.listening.player;

import com.fentedex.news.listening.PositionEvent;

import io.reactivex.functions.Consumer;

final class StateConsumer implements Consumer {
    private final AudioNotification audioNotification;

    @Override
    public final void accept(Object o) {
        AudioNotification notification = this.audioNotification;
        // The cast relies on start() subscribing this consumer to PositionEvent only.
        PositionEvent positionEvent = (PositionEvent) o;
        notification.playbackState = positionEvent.position;
        if (notification.nextPending) {
            if (notification.playbackState == 2) {
                notification.playbackState = 3;
            }
        }

        notification.start();
    }

    StateConsumer(AudioNotification audioNotification) {
        this.audioNotification = audioNotification;
    }
}
