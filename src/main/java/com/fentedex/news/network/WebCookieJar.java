/*
 * Bridges OkHttp's cookie handling to the platform WebView cookie store: cookies from HTTP
 * responses are written into CookieManager keyed by the full request URL, while requests get no
 * cookies from this jar.
 */
package com.fentedex.news.network;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.fentedex.news.App;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * <p>OkHttp的Cookie会话管理</p>
 *
 */
public final class WebCookieJar implements CookieJar {
    
    private CookieManager cookieManager;
    
    public WebCookieJar() {
        try {
            cookieManager = CookieManager.getInstance();
            // Below API 21 the WebView store needs CookieSyncManager set up before use.
            if(Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.createInstance(App.instance);
            }
        } catch (Exception e) {
            // WebView cookies unavailable; responses are then not stored
        }
    }
    
    @Override
    public final void saveFromResponse(HttpUrl httpUrl, List<Cookie> cookies) {
        if(httpUrl == null || cookies == null || cookieManager == null) {
            return;
        }
        // CookieManager derives the cookie's scope from this URL; Cookie.toString gives the
        // Set-Cookie form with its attributes.
        String domain = httpUrl.toString();
        for (Cookie cookie : cookies) {
            try {
                cookieManager.setCookie(domain, cookie.toString());
            } catch (Throwable e) {
                // stop storing the remaining cookies after the first failure
                return;
            }
        }
    }
    
    @Override
    public final List<Cookie> loadForRequest(HttpUrl httpUrl) {
        return Collections.emptyList();
    }
}
