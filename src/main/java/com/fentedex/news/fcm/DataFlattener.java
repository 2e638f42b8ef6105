/*
 * Stateless shared Rx function that turns a BaseResponse into an Observable emitting each element
 * of its data field, which must be Iterable.
 */
package com.fentedex.news.fcm;

import com.fentedex.news.data.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public final class DataFlattener implements Function {
    public static final Function INSTANCE = new DataFlattener();

    @Override
    public final Object apply(Object obj) {
        BaseResponse response = (BaseResponse)obj;
        return Observable.fromIterable((Iterable) response.data);
    }

    private DataFlattener() {
    }
}
