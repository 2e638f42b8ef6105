package com.fentedex.news.listening.service;

/**
 * Ignores the emitted value and sets the binder's endReached flag to true.
 */
final class ReadyFlagConsumer implements d.b.d.f_2 {
    private final AudioPlayerService.PlayerBinder.PlayerEventListener callback;
    @Override
    public final void accept(Object o) {
        callback.binder.endReached = true;
    }
    ReadyFlagConsumer(AudioPlayerService.PlayerBinder.PlayerEventListener callback) {
        this.callback = callback;
    }
}
