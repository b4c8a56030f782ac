/*
 * Supplies one boxed Integer value through a single getter.
 */
package com.sellarel.subscribe.provider;

public interface ValueProvider {

    Integer getValue();
}
