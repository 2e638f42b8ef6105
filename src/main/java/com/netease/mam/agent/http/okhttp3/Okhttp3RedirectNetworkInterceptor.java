package com.netease.mam.agent.http.okhttp3;

import com.netease.mam.agent.tracer.Tracer;
import com.netease.mam.agent.util.ParamKeyMap;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sees each hop on the wire: a redirect that the client follows closes the hop's state, kept to be
 * reported with the final response, and starts a new fetch for the target.
 */
public class Okhttp3RedirectNetworkInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        String location = response.header("Location");
        // Only a redirect the client will follow, with a Location and an open trace state, splits
        // the hop. Anything else passes through untouched.
        if (!response.isRedirect() || location == null || Tracer.checkNullState()) {
            return response;
        }
        // Location may be relative, so it is resolved against this hop's URL. A null result leaves
        // the hop unsplit.
        HttpUrl target = response.request().url().resolve(location);
        if (target == null) {
            return response;
        }
        Tracer.responseEnd();
        Tracer.status(response.code());
        Tracer.redirect(target.toString());
        if (response.body() != null && response.body().contentLength() >= 0) {
            Tracer.bytesReceived(response.body().contentLength());
        }
        Tracer.redirectReadEnd();
        // The target's fetch is opened before the client sends the next hop, so its request start
        // is timed from here.
        Tracer.fetchStart(0, ParamKeyMap.OKHTTP3);
        Tracer.url(target.toString());
        Tracer.requestStart();
        return response;
    }
}
