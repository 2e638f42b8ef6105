/*
 * Process-wide holder for the web container. MyActivator stores the bundle context at start,
 * WebViewActivity reads the web view event listener, and getJSPluginServiceImpl looks up the JS
 * plugin service through the stored context, so setBundleContext has to run before that lookup.
 */
package com.netease.plugin.webcontainer;

import com.netease.plugin.webcontainer.jsbridge.service.JSPluginService;
import com.netease.plugin.webcontainer.service.WebViewEventListener;

import org.elteria.apkplug.framework.BundleContext;

/**
 * The web container's link to the plugin framework: its bundle context, the JS plugin service
 * found there, and the listener of the web pages' events.
 */
public class BundleContextFactory {

    private static final BundleContextFactory instance = new BundleContextFactory();

    private BundleContext bundleContext;
    private WebViewEventListener webViewEventListener;

    private BundleContextFactory() {
    }

    public static BundleContextFactory getInstance() {
        return instance;
    }

    public void setBundleContext(org.osgi.framework.BundleContext bundleContext) {
        // Cast to the apkplug framework's context, so a context from any other OSGi framework
        // fails here with a ClassCastException.
        this.bundleContext = (BundleContext) bundleContext;
    }

    public BundleContext getBundleContext() {
        return bundleContext;
    }

    public JSPluginServiceImpl getJSPluginServiceImpl() {
        // Throws a NullPointerException when no context was set yet, and the service found must be
        // a JSPluginServiceImpl or the cast fails.
        return (JSPluginServiceImpl) bundleContext.getService(bundleContext.getServiceReference(JSPluginService.class.getName()));
    }

    public void setWebViewEventListener(WebViewEventListener listener) {
        webViewEventListener = listener;
    }

    public WebViewEventListener getWebViewEventListener() {
        return webViewEventListener;
    }
}
