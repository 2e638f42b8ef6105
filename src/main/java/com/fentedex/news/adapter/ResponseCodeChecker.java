/*
 * RxJava doOnNext step that throws "code err" for any BaseResponse whose bizCode is not 10000,
 * which turns that response into a stream error for the subscriber.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.data.BaseResponse;

import io.reactivex.functions.Consumer;

final class ResponseCodeChecker implements Consumer {
    static final Consumer checker = new ResponseCodeChecker();

    private ResponseCodeChecker() {
    }

    @Override
    public final void accept(Object obj) {
        if (((BaseResponse) obj).bizCode != 10000) {
            throw new RuntimeException("code err");
        }
    }
}
