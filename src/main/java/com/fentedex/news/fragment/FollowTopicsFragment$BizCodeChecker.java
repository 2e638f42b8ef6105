/*
 * Lets a BaseResponse through only when its bizCode is 10000; any other code throws a
 * RuntimeException. In the load pipeline that ends the stream and sends control to the error
 * consumer.
 */
package com.fentedex.news.fragment;

import com.fentedex.news.data.BaseResponse;

import io.reactivex.functions.Consumer;

final class FollowTopicsFragment$BizCodeChecker<T> implements Consumer {
    public static final FollowTopicsFragment$BizCodeChecker instance;
    
    @Override
    public final void accept(final Object t) {
        final BaseResponse baseResponse = (BaseResponse)t;
        if (baseResponse.bizCode == 10000) {
            return;
        }
        throw new RuntimeException("bizCode err");
    }
    
    static {
        instance = new FollowTopicsFragment$BizCodeChecker();
    }
}
