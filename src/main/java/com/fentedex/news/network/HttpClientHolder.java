package com.fentedex.news.network;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client that every Retrofit service of the app shares, and the API's base URL:
 * the portal.api.url setting, else the app's own.
 */
final class HttpClientHolder {

    /**
     * Null until it is set; every Retrofit service built on it shares this one client, with its
     * connection pool and any cache.
     */
    static final String BASE_URL = System.getProperty("portal.api.url", "https://www.portal.example/api/");

    static OkHttpClient okHttpClient;

    private HttpClientHolder() {
    }
}
