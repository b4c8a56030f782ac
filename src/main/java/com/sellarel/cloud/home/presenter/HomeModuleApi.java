/*
 * Fetches a module's unread count for a user through one NewCountApi instance, which is created
 * lazily and then reused.
 */
package com.sellarel.cloud.home.presenter;

import com.sellarel.cloud.home.api.NewCountApi;
import com.sellarel.cloud.home.bean.UnreadCount;
import com.sellarel.framework.network.RetrofitManager;

import rx.Observable;

public class HomeModuleApi {
	private static NewCountApi cachedApi;

	/**
	 * synchronized, so concurrent first calls create only one instance.
	 */
	private synchronized static NewCountApi getApi() {
		if (cachedApi == null) cachedApi = RetrofitManager.createApi(NewCountApi.class);
		return cachedApi;
	}

	public static Observable<UnreadCount> fetchHomeModule(String moduleId, String userId) {
		return getApi().getNewCount(moduleId, userId)
				.compose(RetrofitManager.getInstance().applyHostSchedulers());
	}
}
