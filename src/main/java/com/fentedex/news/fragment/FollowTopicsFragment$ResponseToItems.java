/*
 * Flattens one BaseResponse into an Observable over its data list, so flatMap emits each item
 * separately. The data field is cast to Iterable, so it must hold a collection of the items.
 */
package com.fentedex.news.fragment;

import com.fentedex.news.data.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

final class FollowTopicsFragment$ResponseToItems<T, R> implements Function
{
    public static final FollowTopicsFragment$ResponseToItems instance;
    
    @Override
    public final Object apply(final Object o) {
        final BaseResponse baseResponse = (BaseResponse)o;
        Intrinsics.checkParameterIsNotNull(baseResponse, "listBaseResponse");
        return Observable.fromIterable((Iterable)baseResponse.data);
    }
    
    static {
        instance = new FollowTopicsFragment$ResponseToItems();
    }
}
