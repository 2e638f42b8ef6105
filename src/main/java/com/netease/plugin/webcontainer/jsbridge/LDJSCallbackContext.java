/*
 * Sends a native result back to a page's callback. success turns a string into a quoted literal or
 * an int into a number, and send wraps it in an LDJSBridge.callback call posted to the main
 * thread. A call whose callback id is null or empty gets no answer.
 */
package com.netease.plugin.webcontainer.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Answers one call of a page: the result goes back to the callback that the page gave.
 */
public class LDJSCallbackContext {

    private final WebView webView;
    private final String callbackId;

    public LDJSCallbackContext(WebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    public WebView getWebView() {
        return webView;
    }

    public void success(String message) {
        // JSONObject.quote escapes the text, e.g. a"b becomes "a\"b", so the script stays a valid
        // string literal.
        send(JSONObject.quote(message));
    }

    public void success(int message) {
        send(String.valueOf(message));
    }

    private void send(final String result) {
        if (callbackId == null || callbackId.length() == 0) {
            return;
        }
        final String js = "LDJSBridge.callback(" + JSONObject.quote(callbackId) + "," + result + ")";
        // Posting to the main looper lets success be called from any thread, because the web view
        // may only be used on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }
}
