package com.netease.plugin.webcontainer.jsbridge;

import org.json.JSONObject;

/**
 * The arguments that a page passed with its call.
 */
public class LDJSParams {

    private final JSONObject params;

    public LDJSParams(JSONObject params) {
        // A null object is taken as empty, so lookups never meet null params.
        this.params = params == null ? new JSONObject() : params;
    }

    public String optString(String key) {
        // A missing key gives null, not an empty string.
        return params.optString(key, null);
    }
}
