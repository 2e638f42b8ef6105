package com.fentedex.news.network;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class CacheControlInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Captured before the rewrite, so the response can carry the value the request originally
        // declared.
        String cacheControl = request.cacheControl().toString();
        // For example, getArticleDetail declares max-age=2592000 and its URL contains
        // contentQuery/article, so it gets FORCE_CACHE. A request with no Cache-Control gives an
        // empty string and gets FORCE_NETWORK.
        request = !TextUtils.isEmpty(cacheControl) && request.url().toString().contains("contentQuery/article") ?
                request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build() :
                request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
        Response originalResponse = chain.proceed(request);
        return originalResponse.newBuilder()
                .header("Cache-Control", cacheControl)
                .removeHeader("Pragma")
                .build();
    }
}
