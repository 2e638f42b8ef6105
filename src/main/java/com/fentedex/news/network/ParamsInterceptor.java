/*
 * Fills in the lang and country query parameters from CountryManager on each outgoing request,
 * keeps any value the caller already set, and sends the rebuilt request on down the chain.
 */
package com.fentedex.news.network;

import com.fentedex.news.country.CountryManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the chosen language and country as query parameters where the request has none.
 */
final class ParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl url = chain.request().url();
        HttpUrl.Builder builder = url.newBuilder();
        // Only a missing name gets the default, so a caller's own lang, such as lang=fr, is kept
        // as it is.
        if (url.queryParameter("lang") == null) {
            builder.addQueryParameter("lang", CountryManager.getLanguageCode());
        }
        if (url.queryParameter("country") == null) {
            builder.addQueryParameter("country", CountryManager.getCountryCode());
        }
        return chain.proceed(chain.request().newBuilder().url(builder.build()).build());
    }
}
