/*
 * A LinkedHashMap kept in insertion order that evicts its oldest entry once it holds more than 200
 * entries.
 */
package com.fentedex.news.util2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap<K, V> extends LinkedHashMap<K, V> {

  private int maxSize = 200;

  public LruMap() {
    super(100, 0.75f, false);
  }

  @Override
  protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
    boolean overflow = this.size() > maxSize;
    return overflow;
  }
}
