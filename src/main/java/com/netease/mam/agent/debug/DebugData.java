package com.netease.mam.agent.debug;

import com.netease.mam.agent.tracer.JSONSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named diagnostic message of the agent itself, uploaded beside the traced data.
 */
public class DebugData implements JSONSerializable {
    private final String name;
    private final String message;

    public DebugData(String name, String message) {
        this.name = name;
        this.message = message;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null name or message is left out
        // of the JSON.
        json.put("name", name);
        json.put("message", message);
        return json;
    }
}
