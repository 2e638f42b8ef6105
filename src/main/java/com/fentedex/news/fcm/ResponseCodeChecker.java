/*
 * Stateless shared Rx consumer that throws a RuntimeException for any BaseResponse whose bizCode
 * is not 10000, turning it into a stream error.
 */
package com.fentedex.news.fcm;

import com.fentedex.news.data.BaseResponse;

import io.reactivex.functions.Consumer;

public final class ResponseCodeChecker implements Consumer {
    public static final Consumer INSTANCE = new ResponseCodeChecker();

    @Override
    public final void accept(Object obj) {
        BaseResponse response = (BaseResponse)obj;
        if (response.bizCode != 10000) {
            throw new RuntimeException("code err");
        }
    }

    private ResponseCodeChecker() {
    }
}
