package com.sellarel.framework.task;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The outcome of a request: the server's error number (0 = success) and its message.
 * Also the Retrofit result type of calls that bring no data.
 */
public class TaskResult implements Serializable {

	@SerializedName("errno")
	private int code;

	@SerializedName("err")
	private String message;

	public TaskResult() {
	}

	public TaskResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getErrorCode() {
		return code;
	}

	public void setErrorCode(int code) {
		this.code = code;
	}

	public int getResultCode() {
		return code;
	}

	public void setResultCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}

	public boolean isSuccess() {
		return code == 0;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
	}
}
