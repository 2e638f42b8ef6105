/*
 * Rewrites each outgoing image request. It sets an Accept header that prefers WebP, and it forces
 * the https scheme when the host is the image CDN host. Every other URL is passed on unchanged.
 */
package com.fentedex.news.network.glide;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

final class ImageCdnInterceptor implements Interceptor {

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder newBuilder = request.newBuilder();
        // header() replaces any Accept value the caller already set rather than adding a second
        // one.
        newBuilder.header("Accept", "image/webp,image/*,*/*");
        HttpUrl originalUrl = request.url();
        String host = originalUrl.host();
        HttpUrl.Builder urlBuilder = originalUrl.newBuilder();
        if("www.image-cdn.example".equals(host)) {
            urlBuilder.scheme("https");
        }
        HttpUrl newUrl = urlBuilder.build();
        newBuilder.url(newUrl);
        return chain.proceed(newBuilder.build());
    }
}
