/*
 * Fluent wrapper that fills a HashMap through chained put calls; getMap returns the live map
 * itself, so later puts show up in it.
 */
package com.renlaria.jupiter.toolbox;

import java.util.HashMap;
import java.util.Map;

/**
 * Map构造器
 */
public class MapBuilder<K, V> {
    private Map<K, V> map = new HashMap<K, V>();

    public static MapBuilder create() {
        return new MapBuilder();
    }

    public MapBuilder put(K key, V value) {
        map.put(key, value);
        return this;
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public Map<K, V> getMap() {
        return map;
    }
}
