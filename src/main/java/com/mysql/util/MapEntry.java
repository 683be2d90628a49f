package com.mysql.util;

import java.util.AbstractMap;

/**
 * A key and value pair, kept outside any map.
 */
public class MapEntry<K, V> extends AbstractMap.SimpleEntry<K, V> {
    private static final long serialVersionUID = 1L;

    public MapEntry(K key, V value) {
        super(key, value);
    }
}
