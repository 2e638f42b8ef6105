package com.fentedex.news.fragment;

import io.reactivex.functions.Consumer;

/**
 * Error consumer that ignores every value, so a subscription error is dropped instead of reaching
 * RxJava's global error handler.
 */
final class NoOpConsumer<T> implements Consumer {
    public static final NoOpConsumer INSTANCE = new NoOpConsumer<>();

    NoOpConsumer() {
    }

    @Override
    public void accept(Object t) {
    }
}
