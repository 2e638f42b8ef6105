package com.fentedex.news.fragment;

import com.fentedex.news.data.BaseResponse;

import io.reactivex.functions.Consumer;

/** Fails the stream when a response does not carry the success bizCode 10000. */
final class BizCodeChecker<T> implements Consumer<T> {
    public static final BizCodeChecker INSTANCE = new BizCodeChecker();

    BizCodeChecker() {
    }

    @Override
    public final void accept(T t) {
        // Any other code throws, and the stream's error consumer receives the throw.
        if (10000 != ((BaseResponse) t).bizCode) {
            throw new RuntimeException("bizCode err");
        }
    }
}
