package com.fentedex.news.service;

import com.fentedex.news.util2.ServiceLocator;
import com.netease.tech.baseservice.GlobalCacheService;

import java.util.HashMap;
import java.util.Set;

/**
 * Backed by a plain HashMap, so it is neither thread-safe nor persisted.
 */
public final class GlobalCacheServiceImpl implements GlobalCacheService {

    private HashMap<String,Object> cache;

    public GlobalCacheServiceImpl(){
         cache = new HashMap<>();
    }

    @Override
    public final void put(String key, Object value) {
        cache.put(key, value);
    }

    @Override
    public final Object get(String key) {
        // Returns the value stored under the key; when none is stored, returns the source tag,
        // or null when no SourceProvider is registered.
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        SourceProvider sourceProvider = ServiceLocator.getService(SourceProvider.class);
        if (sourceProvider == null) {
            return null;
        }
        return sourceProvider.getSource();
    }

    @Override
    public final Object getAndClean(String key) {
        // Returns the stored value and removes it, so a second call gives null.
        return cache.remove(key);
    }

    @Override
    public final Set<String> keySet() {
        // This is the live key view, so changes to the map show through it.
        return cache.keySet();
    }
}
