package com.netease.plugin.webcontainer.jsbridge;

import org.json.JSONException;

/**
 * A namespace of native calls that pages reach through the JS bridge.
 */
public interface LDJSPlugin {

    /**
     * Handles one call; false when the action is not known here.
     */
    boolean execute(String action, LDJSParams params, LDJSCallbackContext callbackContext) throws JSONException;
}
