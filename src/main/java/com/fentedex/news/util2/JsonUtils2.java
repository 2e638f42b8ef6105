/*
 * Parses a JSON string into the given reflected Type with one shared Gson instance.
 */
package com.fentedex.news.util2;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class JsonUtils2 {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
