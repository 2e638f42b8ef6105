/*
 * Generic accessors for shared transformer instances. One untyped object serves every T, so the
 * conversion is unchecked and relies on the transformers not changing item types.
 */
package com.fentedex.news.util2;

import io.reactivex.FlowableTransformer;
import io.reactivex.ObservableTransformer;

public final class RxTransformers {
    public static <T> ObservableTransformer<T, T> ioToMainTransformer() {
        return IoMainTransformer.INSTANCE;
    }

    public static <T> ObservableTransformer<T, T> ioToIoTransformer() {
        return IoIoTransformer.INSTANCE;
    }

    public static <T> FlowableTransformer<T, T> defaultTransformer() {
        return SubscribeOnTransformer.instance;
    }
}
