package com.netease.caipiao.dcsdk.utils;

import org.json.JSONObject;

public class Utils {
    /**
     * The string under the key, or null when the object is null or has none.
     */
    public static String getStringFromJsonObject(JSONObject obj, String key) {
        // The isNull check turns a JSON null into a Java null. A number or boolean under the key
        // comes back as its text.
        if (obj == null || key == null || !obj.has(key) || obj.isNull(key)) {
            return null;
        }
        return obj.optString(key);
    }
}
