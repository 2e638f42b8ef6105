package com.netease.tech.baseservice;

import java.util.Set;

/**
 * An in-memory store shared by the host and its plugins.
 */
public interface GlobalCacheService {

    /**
     * Keys are shared by the host and plugins, e.g. "appKey" for the data collection.
     */
    void put(String key, Object value);

    Object get(String key);

    Object getAndClean(String key);

    Set<String> keySet();
}
