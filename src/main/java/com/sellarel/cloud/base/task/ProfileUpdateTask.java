/*
 * Sends a profile update for the token's account with name, phone, gender, timestamp and level,
 * all passed to the server unchanged.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class ProfileUpdateTask extends BaseCloudTask {

	/**
	 * The fields are protected, so a subclass can read or change them before compute runs.
	 */
	protected String accessToken;
	protected String name;
	protected String phone;
	protected Integer gender;

	protected Long timestamp;
	protected Integer level;

	public ProfileUpdateTask(String accessToken, String name, String phone, Integer gender, Long timestamp, Integer level) {
		super(0);
		this.accessToken = accessToken;
		this.name = name;
		this.phone = phone;
		this.gender = gender;
		this.timestamp = timestamp;
		this.level = level;
	}

	@Override
	protected TaskResult compute(Void... params) {
		return UrlFormatter.getInstance().updateProfile(accessToken, name, phone, gender, timestamp, level);
	}
}
