package com.fentedex.news.fragment;

import com.fentedex.news.data.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/** Emits the items of a response's data list one by one. */
final class ResponseFlattener<T, R> implements Function {
    public static final ResponseFlattener INSTANCE = new ResponseFlattener();

    ResponseFlattener() {
    }

    @Override
    public final Object apply(Object o) {
        BaseResponse baseResponse = (BaseResponse) o;
        // Every element of data is treated as one item downstream. A non-iterable data would fail
        // the cast here.
        return Observable.fromIterable((Iterable) baseResponse.data);
    }
}
