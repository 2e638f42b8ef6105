package com.fentedex.news.fragment;

import io.reactivex.functions.Consumer;

/**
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
