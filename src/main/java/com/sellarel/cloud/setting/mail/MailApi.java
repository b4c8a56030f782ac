package com.sellarel.cloud.setting.mail;

import h.b.c_2;
import h.b.e_2;
import h.b.o;

import com.sellarel.framework.task.TaskResult;

import i.d_2;

public interface MailApi {
	
	/**
	 * Argument order matches MailRequests.createSendMailRequest: token, addresses, subject, body.
	 */
	@e_2
	@o(a = "/api/sendmail")
	d_2<TaskResult> sendMail(@c_2(a = "access_token") String token,
									@c_2(a = "address") String mails,
									@c_2(a = "subject") String title,
									@c_2(a = "body") String content);
	
}
