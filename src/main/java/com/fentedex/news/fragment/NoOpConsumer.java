package com.fentedex.news.fragment;

import io.reactivex.functions.Consumer;

/**
 * Error consumer that ignores every value, so a subscription error is dropped instead of reaching
 * RxJava's global error handler.
 * Swallows whatever it is given; it serves as an error consumer that ignores failures.
 */
final class NoOpConsumer<T> implements Consumer<T> {
    public static final NoOpConsumer INSTANCE = new NoOpConsumer();

    NoOpConsumer() {
    }

    @Override
    public final void accept(T t) {
    }
}
