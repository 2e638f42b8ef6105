/*
 * A LinkedHashMap that drops its eldest entry after any insert that takes its size above the limit
 * given to the constructor.
 */
package com.fentedex.news.widget.base.exposure;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LimitedLinkedMap<K, V> extends LinkedHashMap<K, V> {

    private int maxSize;

    public LimitedLinkedMap(int maxSize) {
        // With access order off, entries stay in insertion order, so reads do not protect an entry
        // and putting an existing key again keeps its old position.
        super(100, .75f, false);
        this.maxSize = maxSize;
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
