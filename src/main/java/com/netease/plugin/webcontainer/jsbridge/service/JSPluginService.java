package com.netease.plugin.webcontainer.jsbridge.service;

import com.netease.plugin.webcontainer.jsbridge.LDJSPlugin;

/**
 * Where the host and plugins add JS bridge namespaces and the JS functions that call them.
 */
public interface JSPluginService {

    /**
     * The name is the namespace that addJsMapping's plugin argument refers to.
     */
    void addJSPlugin(String name, LDJSPlugin plugin);

    /**
     * Makes the page function jsName call action of plugin; withParams passes its first argument
     * as the call's parameters, withCallback passes its last argument as the result callback.
     */
    void addJsMapping(String plugin, String action, String jsName, boolean withParams, boolean withCallback);
}
