/*
 * Records one traced transaction through the static Tracer around chain.proceed, keyed by the
 * request's hash code, and skips tracing when the agent is not started or fetchStart declines.
 * Timing marks bracket proceed; the status, the response headers and any declared body length
 * follow, and readEnd closes the state before the body is read.
 */
package com.netease.mam.agent.http.okhttp3;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.tracer.Tracer;
import com.netease.mam.agent.util.ParamKeyMap;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Traces a call on the calling thread, from the request to the final response's headers; the
 * state is reported as soon as those arrive.
 */
public class Okhttp3Interceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!AgentConfig.isStarted() || !Tracer.fetchStart(request.hashCode(), ParamKeyMap.OKHTTP3)) {
            return chain.proceed(request);
        }
        Tracer.url(request.url().toString());
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            Tracer.requestHeader(headers.name(i), headers.value(i));
        }
        Tracer.requestStart();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // An IO failure is recorded and then rethrown unchanged, so the caller sees the same
            // exception.
            Tracer.exception(e);
            throw e;
        }
        Tracer.requestEnd();
        Tracer.responseEnd();
        Tracer.status(response.code());
        for (int i = 0; i < response.headers().size(); i++) {
            Tracer.responseHeader(response.headers().name(i), response.headers().value(i));
        }
        // contentLength is -1 when the length is unknown, as for a chunked body, and then no byte
        // count is recorded.
        if (response.body() != null && response.body().contentLength() >= 0) {
            Tracer.bytesReceived(response.body().contentLength());
        }
        Tracer.readEnd();
        return response;
    }
}
