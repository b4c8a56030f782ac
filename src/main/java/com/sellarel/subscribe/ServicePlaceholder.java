/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.sellarel.subscribe;

public class ServicePlaceholder {
}
