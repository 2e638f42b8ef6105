/*
 * Implements WebViewService by forwarding each listener it is given to the shared
 * BundleContextFactory instance.
 */
package com.netease.plugin.webcontainer;

import com.netease.plugin.webcontainer.service.WebViewEventListener;
import com.netease.plugin.webcontainer.service.WebViewService;

public class WebViewServiceImpl implements WebViewService {

    @Override
    public void setWebViewEventListener(WebViewEventListener proc) {

        BundleContextFactory.getInstance().setWebViewEventListener(proc);
    }

}
