/*
 * Retrofit interface for a form-encoded POST to /api/sendmail, carrying an access token, recipient
 * address string, subject and body, with the reply emitted as a TaskResult.
 */
package com.sellarel.cloud.setting.mail;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.sellarel.framework.task.TaskResult;

import rx.Observable;

public interface MailApi {
	
	@FormUrlEncoded
	@POST("/api/sendmail")
	Observable<TaskResult> sendMail(@Field("access_token") String token,
									@Field("address") String mails,
									@Field("subject") String title,
									@Field("body") String content);
	
}
