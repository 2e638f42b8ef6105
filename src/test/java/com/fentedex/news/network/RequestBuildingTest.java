/*
 * Checks what the header and params interceptors and the cookie jar add to outgoing requests,
 * using a MockWebServer with two queued replies. It also checks two 401 cases where
 * ApiAuthenticator gives up and returns null. The country is changed before any request is built,
 * because the first request must carry ng/en in both its User-Agent and its query.
 */
package com.fentedex.news.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.fentedex.news.country.CountryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RequestBuildingTest {

    @Test
    public void requestsCarryTheChosenCountryAndKeepCookiesForWebViewsOnly() throws Exception {
        // Set first: the assertions below expect "ng" and "en" in the first request.
        CountryManager.changeCountry("ng", "en");
        MockWebServer server = new MockWebServer();
        // The first reply sets a cookie. The second request is expected to go out with no Cookie
        // header, while WebView's CookieManager does hold the cookie.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=42; Path=/"));
        server.enqueue(new MockResponse());
        server.start();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new ParamsInterceptor())
                .cookieJar(new WebCookieJar())
                .build();
        HttpUrl url = server.url("/contentQuery/article?lang=fr");
        client.newCall(new Request.Builder().url(url).build()).execute().close();
        client.newCall(new Request.Builder().url(server.url("/next")).build()).execute().close();
        // Shutting down before reading is fine: MockWebServer keeps the recorded requests, and
        // takeRequest returns them in arrival order.
        server.shutdown();

        RecordedRequest first = server.takeRequest();
        String agent = first.getHeader("User-Agent");
        assertTrue(agent, agent.contains(" county/ng") && agent.contains(" lan/en") && agent.contains(" operatorId/2"));
        // a parameter the caller gave stays; a missing one is added
        assertEquals("fr", first.getRequestUrl().queryParameter("lang"));
        assertEquals("ng", first.getRequestUrl().queryParameter("country"));
        // The cookie reached the WebView store under the first request's URL.
        assertTrue(CookieManager.getInstance().getCookie(url.toString()).contains("sid=42"));
        assertNull(server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void aRefusalIsAnsweredOnlyOnceAndOnlyForARequestThatHadAToken() throws Exception {
        Request withToken = new Request.Builder().url("http://localhost/x").header("Authorization", "old").build();
        Response first = new Response.Builder().request(withToken).protocol(Protocol.HTTP_1_1).code(401).message("").build();
        // A 401 that already has a prior response is a repeat. authenticate returns null, so
        // OkHttp stops instead of retrying again.
        Response repeat = first.newBuilder().priorResponse(first).build();
        assertNull(new ApiAuthenticator().authenticate(null, repeat));
        Request noToken = new Request.Builder().url("http://localhost/x").build();
        // The same 401 for a request without Authorization also gets null.
        assertNull(new ApiAuthenticator().authenticate(null, first.newBuilder().request(noToken).build()));
    }
}
