/*
 * Reusable Flowable transformer that subscribes the upstream on the io scheduler and delivers
 * items on the Android main thread. It builds the subscribeOn operator directly, with the same
 * request rule: requests are sent through the scheduler only when upstream is a FlowableCreate.
 */
package com.fentedex.news.util2;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.flowable.FlowableCreate;
import io.reactivex.internal.operators.flowable.FlowableSubscribeOn;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

public final class SubscribeOnTransformer implements FlowableTransformer {
    /**
     * Shared stateless instance; the private constructor allows no others.
     */
    public static final FlowableTransformer instance = new SubscribeOnTransformer();

    private SubscribeOnTransformer() { }

    @Override
    public final Publisher apply(Flowable upstream) {
        Scheduler scheduler = Schedulers.io();
        ObjectHelper.requireNonNull(scheduler, "scheduler is null");
        // subscribeOn written out inline
        boolean nonScheduledRequests = !(upstream instanceof FlowableCreate);
        ObjectHelper.requireNonNull(scheduler, "scheduler is null");
        return RxJavaPlugins.onAssembly(new FlowableSubscribeOn(upstream, scheduler, nonScheduledRequests)).observeOn(AndroidSchedulers.mainThread());
    }
}
