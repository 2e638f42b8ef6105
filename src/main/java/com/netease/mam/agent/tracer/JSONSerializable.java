/*
 * Defines conversion of an object into an org.json JSONObject; building it may throw
 * JSONException.
 */
package com.netease.mam.agent.tracer;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONSerializable {
    JSONObject toJSONObject() throws JSONException;
}
