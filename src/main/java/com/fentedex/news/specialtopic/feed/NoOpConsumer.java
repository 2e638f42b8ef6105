/*
 * Stateless shared consumer that discards its value; it is the error handler that drops comment
 * count update failures.
 */
package com.fentedex.news.specialtopic.feed;

import io.reactivex.functions.Consumer;

final class NoOpConsumer implements Consumer {

    static final Consumer INSTANCE = new NoOpConsumer();

    private NoOpConsumer() {
    }

    @Override
    public final void accept(Object obj) {
    }
}
