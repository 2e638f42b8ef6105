package com.netease.plugin.webcontainer.service;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

/**
 * Told of the web container's page events, with its title, its bar button and its web view.
 */
public interface WebViewEventListener {

    /**
     * Called once per web container, after its client and bridge are set and before its page
     * loads.
     */
    void onActivityCreate(TextView navTitle, Button navBtn, WebView rootView);

    /**
     * Called while the container is destroyed, before its web view is destroyed.
     */
    void onActivityDestroy();

    void onPageStarted(TextView navTitle, Button navBtn, WebView rootView, String url);

    void onPageFinished(TextView navTitle, Button navBtn, WebView rootView, String url);
}
