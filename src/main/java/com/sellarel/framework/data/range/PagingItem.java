package com.sellarel.framework.data.range;

/**
 * A position in a paged list (a time, an id): pages are read before the previous or after the
 * next mark of the items already held.
 */
public interface PagingItem<S> extends Comparable<Object> {

	S previous();

	S next();
}
