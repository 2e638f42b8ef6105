package com.netease.plugin.webcontainer;

import com.netease.plugin.webcontainer.jsbridge.LDJSPlugin;
import com.netease.plugin.webcontainer.jsbridge.service.JSPluginService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the JS bridge's namespaces and mappings; a JsBridge reads them when it is made.
 */
public class JSPluginServiceImpl implements JSPluginService {

    /**
     * Keyed by namespace: a plugin added under a name already used replaces the earlier one.
     */
    private final HashMap<String, LDJSPlugin> jsPlugins = new HashMap<String, LDJSPlugin>();
    /**
     * Mappings keep the order they were added in; repeats are kept too.
     */
    private final List<String> mappBuildStrings = new ArrayList<String>();

    @Override
    public synchronized void addJSPlugin(String name, LDJSPlugin plugin) {
        jsPlugins.put(name, plugin);
    }

    /**
     * Each mapping becomes a call of the bridge core's map function, e.g.
     * LDJSBridge.map("nav","setActionMethod","mapp.ui.setActionButton",true,true).
     */
    @Override
    public synchronized void addJsMapping(String plugin, String action, String jsName, boolean withParams, boolean withCallback) {
        // quote escapes each name as a JS string literal, so quotes inside a name can't break the
        // call.
        mappBuildStrings.add("LDJSBridge.map(" + JSONObject.quote(plugin) + "," + JSONObject.quote(action) + ","
                + JSONObject.quote(jsName) + "," + withParams + "," + withCallback + ")");
    }

    /**
     * Copies, so a caller can iterate while plugins are still being added.
     */
    public synchronized HashMap<String, LDJSPlugin> getJSPlugins() {
        return new HashMap<String, LDJSPlugin>(jsPlugins);
    }

    public synchronized List<String> getMappBuildStrings() {
        return new ArrayList<String>(mappBuildStrings);
    }
}
