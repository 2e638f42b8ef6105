/*
 * Lets the host hand the web container its page event listener.
 */
package com.netease.plugin.webcontainer.service;

public interface WebViewService {

    void setWebViewEventListener(WebViewEventListener listener);
}
