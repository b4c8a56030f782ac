/*
 * Declares no members; Message2 implements it as Keyed<Message2>.
 */
package com.sellarel.subscribe.model;

public interface Keyed<T> {
}
