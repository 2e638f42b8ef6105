package com.fentedex.news.util2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Null-safe reads of a response's JSON fields: a missing, null or non-primitive field gives null
 * (or 0).
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static String getString(JsonObject object, String name) {
        JsonElement element = object != null ? object.get(name) : null;
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    public static int getInt(JsonObject object, String name) {
        JsonElement element = object != null ? object.get(name) : null;
        try {
            return element != null && element.isJsonPrimitive() ? element.getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
