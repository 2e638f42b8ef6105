package com.fentedex.news.network;

import android.text.TextUtils;

import com.fentedex.news.auth.AccountHelper;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers a 401 by refreshing the access token once and repeating the request with the new one.
 */
final class ApiAuthenticator implements Authenticator {

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // The token of the request that got the 401.
        String expiredToken = response.request().header("Authorization");
        // Without a token there is nothing to refresh, and a repeat that failed again gives up.
        if (TextUtils.isEmpty(expiredToken) || response.priorResponse() != null) {
            return null;
        }
        String token = AccountHelper.getInstance().refreshAccessToken2(expiredToken);
        // Returning null gives up, and OkHttp hands the 401 to the caller.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        // header replaces the old value, so the repeat carries only the new token.
        return response.request().newBuilder().header("Authorization", token).build();
    }
}
