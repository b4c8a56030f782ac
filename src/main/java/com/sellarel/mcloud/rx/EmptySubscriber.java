/*
 * Subscriber that ignores every item, error and completion signal it receives.
 */
package com.sellarel.mcloud.rx;

import rx.Subscriber;

public class EmptySubscriber<T> extends Subscriber<T> {
	@Override
	public void onError(Throwable e) {
	}

	@Override
	public void onNext(T t) {
	}

	@Override
	public void onCompleted() {
	}
}
