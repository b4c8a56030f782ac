package com.sellarel.mcloud.rx;

import i.j;

/**
 * Every override has an empty body, so values and throwables are ignored.
 */
public class EmptySubscriber<T> extends j<T> {
	@Override
	public void a(Throwable e) {
	}

	@Override
	public void a_(T t) {
	}

	@Override
	public void r_() {
	}
}
