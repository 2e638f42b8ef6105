/*
 * Lets event models write their fields into a shared JSONObject; DeviceIdentity and EventRecord
 * each add their keys to the same object.
 */
package com.transsion.net.event;

import org.json.JSONObject;

public interface JsonFiller {
    void fillJson(JSONObject data);
}
