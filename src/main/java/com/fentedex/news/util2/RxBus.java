/*
 * Process-wide event bus built on one serialized PublishProcessor. post pushes a BaseHolder event,
 * and toObservable gives subscribers only the events of a chosen class, cast to it. Subscribers
 * see only events posted after they subscribe. Static helpers dispose a Disposable or
 * CompositeDisposable when it is non-null and not yet disposed.
 */
package com.fentedex.news.util2;

import android.support.annotation.Nullable;

import com.fentedex.news.base2.BaseHolder;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.flowable.FlowableFilter;
import io.reactivex.internal.operators.flowable.FlowableMap;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

public final class RxBus {
    private final FlowableProcessor<Object> subject;

    private RxBus() {
        FlowableProcessor<Object> created = PublishProcessor.create();
        // wrap in the serializing subject unless it already is one
        subject = created.toSerialized();
    }

    public static RxBus getDefault() {
        return SingletonHolder.getInstance();
    }

    public final <T extends BaseHolder> void post(T event) {
        subject.onNext(event);
    }

    /**
     * Hand-assembled equivalent of filtering with isInstanceOf and then casting, so subclasses of
     * eventType also pass. The buffer stores events a slow subscriber has not yet requested,
     * instead of the processor signalling MissingBackpressureException.
     */
    public final <T extends BaseHolder> Flowable<T> toObservable(Class<T> eventType) {
        FlowableProcessor<Object> source = subject;
        ObjectHelper.requireNonNull(eventType, "clazz is null");
        Predicate<Object> predicate = Functions.isInstanceOf(eventType);
        ObjectHelper.requireNonNull(predicate, "predicate is null");
        Flowable<Object> filtered = RxJavaPlugins.onAssembly(new FlowableFilter<>(source, predicate));
        ObjectHelper.requireNonNull(eventType, "clazz is null");
        Function<Object, T> mapper = Functions.castFunction(eventType);
        ObjectHelper.requireNonNull(mapper, "mapper is null");
        return RxJavaPlugins.onAssembly(new FlowableMap<>(filtered, mapper)).onBackpressureBuffer();
    }

    /**
     * The nested class is initialized on the first getInstance call, so the bus is built lazily
     * and exactly once under the JVM's class-initialization guarantee.
     */
    public static final class SingletonHolder {
        private static final RxBus INSTANCE = new RxBus();

        public static RxBus getInstance() {
            return INSTANCE;
        }
    }

    public static void disposeDisposable(@Nullable Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Disposing a composite also disposes its members, and anything added later is disposed at
     * once.
     */
    public static void disposeComposite(@Nullable CompositeDisposable composite) {
        if (composite != null && !composite.isDisposed()) {
            composite.dispose();
        }
    }
}
