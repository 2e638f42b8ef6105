package com.netease.tech.uibus;

/**
 * Opens a URI through its registered routers, or the plugin that its online config names.
 */
public interface UIBusService extends UIRouter {

    void refreshOnlineConfig(String url);

    /**
     * The router joins those asked in turn when a URI is opened.
     */
    void register(UIRouter router);

    /**
     * Routers with a higher priority are asked first.
     */
    void register(UIRouter router, int priority);

    void unregister(UIRouter router);
}
