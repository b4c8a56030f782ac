/*
 * A key and a value fixed at construction with no setters; either may be null.
 */
package com.sellarel.mcloud.util;

/**
 * A key and its value.
 */
public class MapEntry<K, V> {

    private final K key;
    private final V value;

    public MapEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
