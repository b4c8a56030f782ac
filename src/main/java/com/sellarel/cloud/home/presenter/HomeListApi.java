/*
 * Wraps MessageApi calls into Observables with the shared host scheduling. One call returns a page
 * of article messages; the other sends an accept or decline reply to an invite.
 */
package com.sellarel.cloud.home.presenter;

import com.sellarel.cloud.home.api.MessageApi;
import com.sellarel.cloud.home.bean.ArticleMessage;
import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.task.TaskResult;

import rx.Observable;

import java.util.List;

public class HomeListApi {

	/**
	 * A new MessageApi instance is created on each call.
	 */
	public static Observable<List<ArticleMessage>> fetchList(String serviceId, int userId, int page) {
		return RetrofitManager.createApi(MessageApi.class)
				.getCenterMessages(serviceId, userId, page)
				.compose(RetrofitManager.getInstance().applyHostSchedulers());
	}

	public static Observable<TaskResult> fetchTaskWithFlag(String serviceId, Integer taskId, boolean isAccept) {
		// The boolean is sent as "Y" for accept and "N" for decline.
		return RetrofitManager.createApi(MessageApi.class)
				.handleInvite(serviceId, taskId, isAccept ? "Y" : "N")
				.compose(RetrofitManager.getInstance().applyHostSchedulers());
	}
}
