/*
 * Wraps each call in a timer: it passes the request down the chain, then logs method, URL, status
 * code and elapsed time at debug level.
 */
package com.fentedex.news.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request with its answer's code and time.
 */
final class LogInterceptor implements Interceptor {

    private static final String TAG = "Api";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Nanoseconds divided by 1000000 truncate to whole milliseconds, so 2,500,000 ns logs as 2
        // ms.
        Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code() + " in "
                + (System.nanoTime() - start) / 1000000L + " ms");
        return response;
    }
}
