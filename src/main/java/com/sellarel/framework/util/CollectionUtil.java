/*
 * Emptiness checks for collections and maps that tolerate null: null counts as empty, so callers
 * need no separate null test.
 */
package com.sellarel.framework.util;

import java.util.Collection;
import java.util.Map;

/**
 * Checks of collections.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * Null or without elements.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
