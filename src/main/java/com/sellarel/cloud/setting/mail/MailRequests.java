/*
 * Builds a send-mail call through MailApi and applies RetrofitManager's shared scheduler
 * transformer; nothing is sent until the returned Observable is subscribed.
 */
package com.sellarel.cloud.setting.mail;

import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.task.TaskResult;

import rx.Observable;

public class MailRequests {
	
	public static Observable<TaskResult> createSendMailRequest(String token, String mails, String title, String content) {
		final MailApi mailApi = RetrofitManager.createApi(MailApi.class);
		return mailApi.sendMail(token, mails, title, content)
				.compose(RetrofitManager.hostSchedulers());
	}
	
}
