package com.netease.plugin.webcontainer;

import com.netease.plugin.webcontainer.service.WebViewService;

import org.osgi.framework.BundleContext;

/**
 * Starts the web container in a bundle context: it registers the web view service there.
 */
public class MyActivator {

    public void onStart(BundleContext context) {
        // The context is stored first, because the factory's JS plugin lookup needs it.
        BundleContextFactory.getInstance().setBundleContext(context);
        context.registerService(WebViewService.class.getName(), new WebViewServiceImpl(), null);
    }
}
