/*
 * Builds the JavaScript bridge on a plugin service set up by FrameworkFactoryTest. It registers a
 * "nav" plugin whose handler answers with the action and the id, and maps it to a page-side name.
 * It then checks the generated script's shape and that exec routes a JSON call to the plugin. The
 * plugin's success answer is evaluated in the WebView as a callback keyed by callbackId.
 */
package com.netease.plugin.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.netease.plugin.webcontainer.JSPluginServiceImpl;

import org.elteria.apkplug.framework.FrameworkFactoryTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    // J91: the bridge script is the core asset plus the plugin mappings, and a page's call reaches
    // its plugin, whose answer goes back to the page's callback.
    @Test
    public void pageCallReachesPluginAndAnswers() throws Exception {
        JSPluginServiceImpl plugins = FrameworkFactoryTest.jsPlugins();
        // Returning true marks the action as handled; the answer goes through callback.success,
        // giving "setActionMethod:7" for id 7.
        plugins.addJSPlugin("nav", (action, params, callback) -> {
            callback.success(action + ":" + params.optString("id"));
            return true;
        });
        plugins.addJsMapping("nav", "setActionMethod", "mapp.ui.setActionButton", true, true);

        String script = JsBridge.buildScript();
        assertTrue(script.startsWith("window.LDJSBridge"));
        // Each mapping is appended after the core script as an LDJSBridge.map call with the same
        // arguments, and the booleans are written as true literals.
        assertTrue(script.endsWith(")(),LDJSBridge.map(\"nav\",\"setActionMethod\",\"mapp.ui.setActionButton\",true,true)"));

        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        JsBridge bridge = new JsBridge(webView);
        assertTrue(bridge.exec("{\"plugin\":\"nav\",\"action\":\"setActionMethod\",\"params\":{\"id\":\"7\"},\"callbackId\":\"cb1\"}"));
        // The callback is delivered on the main looper, so the looper is idled before the
        // evaluated JavaScript is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("LDJSBridge.callback(\"cb1\",\"setActionMethod:7\")", shadowOf(webView).getLastEvaluatedJavascript());

        // an unknown namespace or a malformed call is refused
        assertFalse(bridge.exec("{\"plugin\":\"pay\",\"action\":\"x\"}"));
        assertFalse(bridge.exec("{plugin"));
    }
}
