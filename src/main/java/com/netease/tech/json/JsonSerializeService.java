/*
 * Contract for converting objects to JSON text and back, reading from a string or stream into a
 * class or generic type.
 */
package com.netease.tech.json;

import java.io.InputStream;
import java.lang.reflect.Type;

public interface JsonSerializeService {
    String toJson(Object object);

    <T> T fromJson(String json, Class<T> clazz);

    <T> T fromJson(String json, Type type);

    <T> T fromJson(InputStream json, Class<T> clazz);

    <T> T fromJson(InputStream json, Type type);
}
