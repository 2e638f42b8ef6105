/*
 * Consumer that ignores its item and sets reachedEnd to true on the listener's player binder.
 */
package com.fentedex.news.listening.service;

final class ReadyFlagConsumer implements io.reactivex.functions.Consumer {
    private final PlayerEventListener callback;
    @Override
    public final void accept(Object o) {
        callback.playerBinder.reachedEnd = true;
    }
    ReadyFlagConsumer(PlayerEventListener callback) {
        this.callback = callback;
    }
}
