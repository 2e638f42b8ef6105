/*
 * Computes a signature over all query parameters of the request, ordered by name, and sends the
 * request on with that signature set as the sign parameter.
 */
package com.fentedex.news.network;

import com.fentedex.news.util2.UriUtils;

import java.io.IOException;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Signs the query parameters, sorted by name, into a sign parameter.
 */
final class SignInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl url = chain.request().url();
        TreeMap<String, String> params = new TreeMap<>();
        for (String name : url.queryParameterNames()) {
            // Only the first value of a repeated name is signed, and an existing sign parameter is
            // signed too before setQueryParameter replaces it.
            params.put(name, url.queryParameter(name));
        }
        HttpUrl signed = url.newBuilder().setQueryParameter("sign", UriUtils.signParams(params)).build();
        return chain.proceed(chain.request().newBuilder().url(signed).build());
    }
}
