package com.netease.caipiao.dcsdk.crash;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.caipiao.dcsdk.callback.tagging.ActivityViewTagger;

/**
 * Stands in for the WebViewClient the app sets: each page the WebView starts tags it with its
 * activity, and every call goes on to the app's client, if any.
 */
public class WrappedWebViewClient extends WebViewClient {
    private final WebViewClient client;

    public WrappedWebViewClient(WebViewClient client, WebView webView) {
        this.client = client;
        // Tagging at construction gives the WebView a page before its first load.
        ActivityViewTagger.tagView(webView);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Without an app client this returns false, so the WebView loads the URL itself.
        return client != null && client.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Tagged again at every page start, so later events carry the current activity.
        ActivityViewTagger.tagView(view);
        if (client != null) {
            client.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (client != null) {
            client.onPageFinished(view, url);
        }
    }
}
