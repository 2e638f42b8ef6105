/*
 * WebView subclass that configures itself while being constructed: JavaScript, zoom, DOM storage,
 * a 20 MB app cache and an app-specific user agent. It also keeps every link navigation inside the
 * view. A JavaScript bridge named phoneListener lets page script report a height, which is scaled
 * by screen density and stored in contentHeight for subclasses to read.
 */
package com.fentedex.news.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentedex.news.util2.ServiceLocator;
import com.netease.tech.baseservice.AppInfoService;

public class BaseWebView extends WebView {
    /**
     * Last height reported by page script through resize(), multiplied by display density; it
     * stays 0 until the page calls the bridge.
     */
    protected float contentHeight;

    public BaseWebView(Context context) {
        // Each shorter constructor delegates down to the three-argument one, so initSettings runs
        // once whichever way the view is built.
        this(context, null);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initSettings();
    }

    public void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Exposes PhoneListenerBridge to page script as window.phoneListener, so with JavaScript
        // enabled a page can call phoneListener.resize(h).
        addJavascriptInterface(new PhoneListenerBridge(), "phoneListener");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setSupportMultipleWindows(false);

        settings.setSupportZoom(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollContainer(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        setWebChromeClient(new WebChromeClient());
        // Serves cached responses when present, even stale ones, and goes to the network only on a
        // cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        /*-----------------网页离线缓存------------*/
        String manualCachePath = getContext().getFilesDir().getAbsolutePath() + "cache/";
        settings.setAppCachePath(manualCachePath);
        // 20 × 1024 × 1024 = 20,971,520 bytes.
        settings.setAppCacheMaxSize(1024 * 1024 * 20);
        settings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setting exists only from API 21, hence the version check;
            // compatibility mode lets a secure page load some insecure subresources such as
            // images.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Append the app's user agent unless the default one already contains its prefix
        String defaultUserAgent = settings.getUserAgentString();
        AppInfoService infoService = ServiceLocator.getService(AppInfoService.class);
        if (infoService != null) {
            String appUserAgent = infoService.getUserAgent();
            if (!TextUtils.isEmpty(appUserAgent)) {
                // Only the first ten characters of the app agent are matched, and shorter agents
                // are matched whole, so substring never runs past the end; for an agent
                // 'Reader/5.1 Android' the check looks for 'Reader/5.1' in the default string.
                if (!defaultUserAgent.contains(appUserAgent.substring(0, appUserAgent.length() <= 10 ? appUserAgent.length() : 10))) {
                    settings.setUserAgentString(defaultUserAgent + " " + infoService.getUserAgent());
                }
            }
        }

        // The String overload is the one older platforms call, and the request overload is used
        // where the platform supports it; both behave the same.
        setWebViewClient(new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                // Loads the URL in this view and returns true, so links never leave this WebView.
                final String url = webResourceRequest.getUrl().toString();
                webView.loadUrl(url);
                return true;
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    public final class PhoneListenerBridge {

        @JavascriptInterface
        public final void resize(final float height) {
            // Adds 0.5 as a rounding bias but keeps the fraction: height 300 at density 2.0 gives
            // 600.5, stored as a float.
            float heightDp = height * getResources().getDisplayMetrics().density + 0.5f;
            contentHeight = heightDp;
        }
    }
}
