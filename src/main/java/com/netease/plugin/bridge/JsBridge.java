/*
 * Registers JavaScript plugins for one WebView and routes page calls to them, and also builds the
 * script that pages use to make those calls. The constructor copies every non-null plugin from the
 * plugin service into pluginInfos, keyed by its service name. exec then parses each JSON call,
 * finds the plugin by name and passes it the action, the parameters and a callback context tied to
 * this WebView and the call's callbackId. Plugins are read only once, at construction, so plugins
 * added to the service later are not reachable through an existing bridge.
 */
package com.netease.plugin.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.netease.plugin.webcontainer.BundleContextFactory;
import com.netease.plugin.webcontainer.jsbridge.LDJSCallbackContext;
import com.netease.plugin.webcontainer.jsbridge.LDJSParams;
import com.netease.plugin.webcontainer.jsbridge.LDJSPlugin;
import com.netease.plugin.webcontainer.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

public final class JsBridge {
    
    public final class MethodInfo {
        public String name;
    }
    
    public final class PluginInfo {
        public String name;
        public String className;
        public HashMap<String, MethodInfo> methods = new HashMap<String, MethodInfo>();
        
        /**
         * Set by loadPlugins to the instance held by the plugin service, so every bridge shares
         * that plugin object.
         */
        public LDJSPlugin plugin = null;
        
        public final MethodInfo getMethod(String name) {
            return methods.get(name);
        }
    }
    
    /**
     * The name under which pages find this bridge (the core script calls its exec).
     */
    public static final String NAME = "LDJSNative";

    private boolean initialized = false;
    
    private WebView webView = null;
    
    /**
     * Keyed by the plugin service's map key, not by className; exec looks plugins up by this key.
     */
    HashMap<String, PluginInfo> pluginInfos = new HashMap<String, JsBridge.PluginInfo>();
    
    public JsBridge(WebView wv) {
        super();
        this.webView = wv;
        // webView must be assigned before this call, because loadPlugins skips every plugin when
        // webView is null, which leaves the registry empty and makes every exec return false.
        this.loadPlugins();
    }
    
    private final void loadPlugins() {
        final HashMap<String, LDJSPlugin> jsPlugins = BundleContextFactory.getInstance()
                .getJSPluginServiceImpl().getJSPlugins();
        for (String k : jsPlugins.keySet()) {
            LDJSPlugin jsPlugin = jsPlugins.get(k);
            if (jsPlugin == null || webView == null) {
                continue;
            }
            
            PluginInfo pluginInfo = new PluginInfo();
            pluginInfo.name = k;
            pluginInfo.className = jsPlugin.getClass().getName();
            pluginInfo.plugin = jsPlugin;
            // The source is a map, so keys cannot repeat and put never overwrites an earlier entry
            // here.
            this.pluginInfos.put(pluginInfo.name, pluginInfo);
        }
    }
    
    /**
     * A page's call as the core script sends it: {"plugin", "action", "params", "callbackId"}.
     * Returns whether a plugin took it.
     */
    @JavascriptInterface
    public boolean exec(String call) {
        // A missing "plugin" or "action" makes getString throw JSONException, so the call returns
        // false; missing "params" or "callbackId" use opt defaults instead of failing.
        try {
            JSONObject json = new JSONObject(call);
            PluginInfo info = pluginInfos.get(json.getString("plugin"));
            // The && short-circuits, so an unknown plugin name returns false without running
            // anything; exceptions other than JSONException from execute are not caught.
            return info != null && info.plugin.execute(json.getString("action"),
                    new LDJSParams(json.optJSONObject("params")), new LDJSCallbackContext(webView, json.optString("callbackId")));
        } catch (JSONException e) {
            return false;
        }
    }

    // Joins the bridge core script with each plugin's mapping string, separated by commas.
    public static String buildScript() {
        // Assets are read through the bundle's APK context, so the core script comes from that
        // APK's assets.
        final Context context = BundleContextFactory.getInstance().getBundleContext().getAPKContext();
        
        try {
            // Any IOException here, such as a missing asset, ends in the catch and yields an empty
            // string.
            byte[] buffer = Tools.inputStreamToBytes(context.getAssets().open("LDJSBridgeCore.js.txt"));
            
            StringBuffer sb = new StringBuffer();
            if (null != buffer) {
                String jsCode = new String(buffer, "utf-8").trim();
                sb.append(jsCode);

                for (final String mappString : BundleContextFactory.getInstance().getJSPluginServiceImpl().getMappBuildStrings()) {
                    // A comma is added only when the text does not already end in one: core "a"
                    // with mapping "b" gives "a,b", and core "a," with "b" also gives "a,b".
                    if (sb.charAt(sb.length() - 1) != ',') {
                        sb.append(',');
                    }
                    sb.append(mappString.trim());
                }

                // Drops one trailing comma left by the last mapping string or by the core, e.g.
                // "a,b," becomes "a,b".
                if (sb.charAt(sb.length() - 1) == ',') {
                    sb.setLength(sb.length() - 1);
                }

                return sb.toString();
            }
            
            return "";
        } catch (IOException e) {
            
            // Same empty result as a null buffer, so callers cannot tell a read failure from an
            // empty read.
            return new String();
        }
    }
}
