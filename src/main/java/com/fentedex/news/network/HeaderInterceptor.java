package com.fentedex.news.network;

import com.fentedex.news.config.AppConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the app's User-Agent, which tells the server the country, language, operator and version.
 */
final class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any User-Agent already set, including OkHttp's default.
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", AppConfig.getUserAgent())
                .build());
    }
}
