package com.fentedex.news.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Drops the Pragma header of answers, so the Cache-Control that the server or
 * CacheControlInterceptor sets decides what the cache keeps.
 */
final class ResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Only the answer's headers change. The request passes on untouched, and other headers are
        // kept.
        return chain.proceed(chain.request()).newBuilder().removeHeader("Pragma").build();
    }
}
