/*
 * Registers a new account by email on the server.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

import java.util.Date;

public class EmailRegisterTask extends BaseCloudTask {

	private String email;
	private String tag;
	private String password;
	private String nickname;
	private Boolean male;
	private Date birthday;
	private String location;

	/**
	 * Copies the account's fields at construction, so later changes to the account do not affect
	 * the request; account must be non-null.
	 */
	public EmailRegisterTask(Account account) {
		super(0);
		this.email = account.getEmail();
		this.tag = account.getTag();
		this.password = account.getPassword();
		this.nickname = account.getNickname();
		this.male = account.isMale();
		this.birthday = account.getBirthday();
		this.location = account.getLocation();
	}

	@Override
	protected TaskResult compute(Void... params) {
		return UrlFormatter.getInstance().registerByEmail(email, tag, password, nickname, male, birthday, location);
	}
}
