/*
 * Runs one of two server requests that share a token and two ids; which one depends on the
 * constructor that built the task.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

/**
 * 参数请求Task。 </br></br> 重载{@code ParamRequestTask#ParamRequestTask(String,
 * Integer, Boolean,
 * Integer)} 和{@code ParamRequestTask#ParamRequestTask(String, Integer,
 * String, Integer)}。根据不同的参数使用特定的请求方式
 */
public class ParamRequestTask extends BaseCloudTask {

	private String accessToken;
	private Integer firstId;
	private String text;
	private Integer secondId;
	private Boolean flagValue;
	/**
	 * Set only by the constructors; true sends compute to requestWithFlag, false to
	 * requestWithText.
	 */
	private boolean useBoolean;

	/**
	 * A literal null third argument matches both constructors and does not compile; cast it to
	 * Boolean or String to choose the request.
	 */
	public ParamRequestTask(String accessToken, Integer firstId, Boolean flagValue, Integer secondId) {
		super(0);
		this.accessToken = accessToken;
		this.firstId = firstId;
		this.secondId = secondId;
		this.flagValue = flagValue;
		this.useBoolean = true;
	}

	public ParamRequestTask(String accessToken, Integer firstId, String text, Integer secondId) {
		super(0);
		this.accessToken = accessToken;
		this.firstId = firstId;
		this.secondId = secondId;
		this.text = text;
		this.useBoolean = false;
	}

	@Override
	protected TaskResult compute(Void... params) {

		if (useBoolean)
			return UrlFormatter.getInstance().requestWithFlag(accessToken, firstId, flagValue, secondId);
		else
			return UrlFormatter.getInstance().requestWithText(accessToken, firstId, text, secondId);
	}
}
