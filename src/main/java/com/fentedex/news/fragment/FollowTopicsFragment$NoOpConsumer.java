/*
 * Consumer that ignores every value. It serves as the error handler of the flag subscription, so
 * errors on that stream are dropped silently.
 */
package com.fentedex.news.fragment;

import io.reactivex.functions.Consumer;

final class FollowTopicsFragment$NoOpConsumer<T> implements Consumer
{
    public static final FollowTopicsFragment$NoOpConsumer instance;
    
    @Override
    public final void accept(final Object t) {
    }
    
    static {
        instance = new FollowTopicsFragment$NoOpConsumer();
    }
}
