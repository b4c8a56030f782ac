/*
 * Sends a profile update built from the constructor's fields to UrlFormatter.updateProfile and
 * returns the result unchanged.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class ProfileUpdateTask3 extends BaseCloudTask {

	private String nickname;
	private String email;
	private String avatarUrl;
	private Integer height;
	private String signature;
	private Integer weight;
	private Integer birthYear;
	private Integer gender;
	private String mobile;
	private Integer age;

	public ProfileUpdateTask3(String nickname, String email, String mobile, Integer birthYear, Integer gender, Integer height, Integer weight, String signature, Integer age) {
		super(0);
		this.nickname = nickname;
		this.email = email;
		// No constructor argument sets the avatar, so the request always carries a null avatarUrl.
		this.avatarUrl = null;
		this.height = height;
		this.signature = signature;
		this.weight = weight;
		this.birthYear = birthYear;
		this.gender = gender;
		this.mobile = mobile;
		this.age = age;
	}

	@Override
	protected TaskResult compute(Void... params) {
		// The arguments follow the constructor's order except avatarUrl, which is inserted after
		// email; keep both orders in step when adding a field.
		return UrlFormatter.getInstance().updateProfile(nickname, email, avatarUrl, mobile, birthYear, gender, height, weight, signature, age);
	}

}
