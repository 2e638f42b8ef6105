/*
 * Sends requests through a client that has CacheControlInterceptor as a network interceptor,
 * against a local stub server. It then compares the Cache-Control the server received with the one
 * on the response. Article-query requests reach the server with FORCE_CACHE, yet their response
 * carries the caller's max-age. Other paths reach it with FORCE_NETWORK.
 */
package com.fentedex.news.network;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.server.StubServer;

public class CacheControlInterceptorTest {

    private StubServer server;
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, stopped in tearDown so its port is freed.
        server = new StubServer().start();
        server.put("/contentQuery/article", "{}");
        server.put("/other", "{}");
        // As a network interceptor it sees the request exactly as sent and the response as it
        // comes back.
        client = new OkHttpClient.Builder().addNetworkInterceptor(new CacheControlInterceptor()).build();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * With a null cacheControl the caller sets no Cache-Control of its own.
     */
    private Response get(String path, CacheControl cacheControl) throws Exception {
        Request.Builder builder = new Request.Builder().url(server.url() + path);
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }
        return client.newCall(builder.build()).execute();
    }

    @Test
    public void articleRequestsKeepTheirCacheHeaderAndOthersGoToTheNetwork() throws Exception {
        CacheControl maxAge = new CacheControl.Builder().maxAge(60, java.util.concurrent.TimeUnit.SECONDS).build();
        Response article = get("contentQuery/article", maxAge);
        // The caller's 60-second max-age comes back on the response, while the server saw
        // FORCE_CACHE.
        assertEquals("max-age=60", article.header("Cache-Control"));
        assertEquals(CacheControl.FORCE_CACHE.toString(),
                server.received("/contentQuery/article").get(0).getHeader("Cache-Control"));

        get("other", maxAge);
        assertEquals(CacheControl.FORCE_NETWORK.toString(), server.received("/other").get(0).getHeader("Cache-Control"));
    }
}
