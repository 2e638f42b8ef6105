package com.fentedex.news.util2;

import d.b.i_2;

public final class RxTransformers {
    /**
     * Shared stateless instances; the unchecked generic return lets one object serve every element
     * type.
     */
    public static <T> d.b.t<T, T> ioToMainTransformer() {
        return IoMainTransformer.INSTANCE;
    }

    public static <T> d.b.t<T, T> ioToIoTransformer() {
        return IoIoTransformer.INSTANCE;
    }

    public static <T> i_2<T, T> defaultTransformer() {
        return SubscribeOnTransformer.instance;
    }
}
