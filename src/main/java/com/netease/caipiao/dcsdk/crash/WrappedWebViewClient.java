/*
 * Wraps the WebViewClient the app sets, so that the WebView is tagged through ActivityViewTagger
 * once at construction and again on every page start. URL overrides, page callbacks and error
 * callbacks are passed on to the wrapped client when there is one. With no wrapped client, both
 * override checks return false, so the WebView loads the URL itself. SSL errors then fall back to
 * the base class. Callbacks not overridden here keep WebViewClient's default behaviour and never
 * reach the wrapped client.
 */
package com.netease.caipiao.dcsdk.crash;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.caipiao.dcsdk.callback.tagging.ActivityViewTagger;

/**
 * Stands in for the WebViewClient the app sets: each page the WebView starts tags it with its
 * activity, and its page, URL override and error calls go on to the app's client, if any.
 */
public class WrappedWebViewClient extends WebViewClient {
    /**
     * May be null; every forwarding method checks it before calling through.
     */
    private final WebViewClient client;

    /**
     * The view is tagged here, before any page loads, so it carries a tag even if no onPageStarted
     * ever fires.
     */
    public WrappedWebViewClient(WebViewClient client, WebView webView) {
        this.client = client;
        ActivityViewTagger.tagView(webView);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // False without a wrapped client means the WebView goes ahead and loads the URL itself.
        return client != null && client.shouldOverrideUrlLoading(view, url);
    }

    /**
     * The WebResourceRequest overload is the one the platform calls on API 24 and later; the
     * String one covers older devices.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return client != null && client.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Tags again from the callback's view on each page start, on top of the tag set in the
        // constructor.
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

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (client != null) {
            client.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (client != null) {
            client.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (client != null) {
            client.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (client != null) {
            client.onReceivedSslError(view, handler, error);
        } else {
            // With no app client, the base class handles the error, which by default cancels the
            // request.
            super.onReceivedSslError(view, handler, error);
        }
    }
}
