/*
 * Consumer that ignores its item and sets reachedStart to true on the listener's player binder.
 */
package com.fentedex.news.listening.service;

final class SecondaryFlagConsumer implements io.reactivex.functions.Consumer {
    private final PlayerEventListener callback;
    @Override
    public final void accept(Object o) {
        callback.playerBinder.reachedStart = true;
    }
    SecondaryFlagConsumer(PlayerEventListener callback) {
        this.callback = callback;
    }
}
