package com.fentedex.news.util2;

import android.support.annotation.Nullable;

import com.fentedex.news.base2.BaseHolder;

import d.b.d.p;

/**
 * Process-wide event bus; posts and subscriptions share one subject held by the singleton.
 */
public final class RxBus {
    private final d.b.i.a_2<Object> subject;

    /**
     * The serializing wrapper lets post() be called from several threads without interleaving
     * onNext calls.
     */
    private RxBus() {
        d.b.i.a_2 created = d.b.i.b_2.c();
        // wrap in the serializing subject unless it already is one
        subject = !(created instanceof d.b.i.c_2) ? new d.b.i.c_2<>(created) : created;
    }

    public static RxBus getDefault() {
        return SingletonHolder.getInstance();
    }

    /**
     * Only BaseHolder subtypes may be posted, so every subscriber filters on a BaseHolder class.
     */
    public final <T extends BaseHolder> void post(T event) {
        subject.onNext(event);
    }

    /**
     * Filters the shared stream to instances of eventType, then casts each to it; other events are
     * dropped, not errors.
     */
    public final <T extends BaseHolder> d.b.f_2<T> toObservable(Class<T> eventType) {
        d.b.i.a_2<Object> source = subject;
        // Null eventType fails fast with "clazz is null" before any stream is built.
        d.b.e.b.b_2.a(eventType, "clazz is null");
        p predicate = d.b.e.b.a_2.b(eventType);
        d.b.e.b.b_2.a(predicate, "predicate is null");
        d.b.f_2 filtered = d.b.h.a_2.a(new d.b.e.e.a.c_2(source, predicate));
        d.b.e.b.b_2.a(eventType, "clazz is null");
        d.b.d.g mapper = d.b.e.b.a_2.a(eventType);
        d.b.e.b.b_2.a(mapper, "mapper is null");
        return d.b.h.a_2.a(new d.b.e.e.a.g(filtered, mapper)).b();
    }

    /**
     * Class-holder idiom: INSTANCE is created once, on first access, with thread safety given by
     * class initialisation.
     */
    public static final class SingletonHolder {
        private static final RxBus INSTANCE = new RxBus();

        public static RxBus getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Null-tolerant and idempotent: already disposed or null handles are ignored.
     */
    public static void disposeDisposable(@Nullable d.b.b.b_2 disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static void disposeComposite(@Nullable d.b.b.a_2 composite) {
        if (composite != null && !composite.isDisposed()) {
            composite.dispose();
        }
    }
}
