/*
 * Holds the common error fields of a JSON response, which Gson fills from the keys errno and err;
 * toString prints both.
 */
package com.sellarel.framework.task;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponse implements Serializable {

	/**
	 * This is an Integer rather than an int, so it stays null when errno is absent from the JSON.
	 */
	@SerializedName("errno")
	private Integer errorCode;

	@SerializedName("err")
	private String errorMessage;

	public Integer getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return "BaseWeCenterResponse{" +
				"errno=" + errorCode +
				", err='" + errorMessage + '\'' +
				'}';
	}
}
