package com.fentedex.news.listening.service;

/**
 * Ignores the emitted value and sets the binder's reachedStart flag to true.
 */
final class SecondaryFlagConsumer implements d.b.d.f_2 {
    private final AudioPlayerService.PlayerBinder.PlayerEventListener callback;
    @Override
    public final void accept(Object o) {
        callback.binder.reachedStart = true;
    }
    SecondaryFlagConsumer(AudioPlayerService.PlayerBinder.PlayerEventListener callback) {
        this.callback = callback;
    }
}
