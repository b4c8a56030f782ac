package com.sellarel.mcloud.util;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A map sorted by its keys whose entries can also be reached by their position in that order.
 */
public class IndexedSortedMap<K, V> extends TreeMap<K, V> {

    private Map.Entry<K, V> entryAt(int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size());
        }
        Iterator<Map.Entry<K, V>> it = entrySet().iterator();
        for (int i = 0; i < index; i++) {
            it.next();
        }
        return it.next();
    }

    public K keyAt(int index) {
        return entryAt(index).getKey();
    }

    public V valueAt(int index) {
        return entryAt(index).getValue();
    }

    /**
     * Removes the entry at the position and returns it.
     */
    public MapEntry<K, V> removeAt(int index) {
        Map.Entry<K, V> entry = entryAt(index);
        MapEntry<K, V> removed = new MapEntry<>(entry.getKey(), entry.getValue());
        remove(entry.getKey());
        return removed;
    }

    /**
     * The position of the key, or -1.
     */
    public int indexOfKey(K key) {
        if (!containsKey(key)) {
            return -1;
        }
        return headMap(key).size();
    }
}
