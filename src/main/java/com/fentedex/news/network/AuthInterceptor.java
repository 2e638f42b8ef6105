/*
 * Adds the token from AccountHelper as the Authorization header of each outgoing OkHttp request,
 * leaving the request unchanged when that token is empty. Requests whose path ends with
 * msg/noticeToken/deleteByUser pass through untouched, so the Authorization header logout sets
 * itself is kept.
 */
package com.fentedex.news.network;

import android.text.TextUtils;

import com.fentedex.news.auth.AccountHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().encodedPath();

        // ApiService.logout sets its own Authorization header; without this early return, header()
        // below would replace it with the current token.
        if (url.endsWith("msg/noticeToken/deleteByUser")) {
            return chain.proceed(request);
        }

        final String token = AccountHelper.getInstance().fetchAuthToken();
        // A null or empty token sends the request without any Authorization header.
        if (TextUtils.isEmpty(token)) {
            return chain.proceed(request);
        }
        // header() replaces any existing Authorization value rather than adding a second one.
        return chain.proceed(request
                .newBuilder()
                .header("Authorization", token)
                .build());
    }
}
