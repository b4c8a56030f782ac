package com.sellarel.mcloud.data.bean.java;

import java.io.Serializable;

/**
 * A device's reply carried in a broadcast (extra "DATA"): the command, its argument and the text.
 */
public class Transmit implements Serializable {

	private int what;

	private int arg1;

	private String msg;

	public Transmit(int what, int arg1, String msg) {
		this.what = what;
		this.arg1 = arg1;
		this.msg = msg;
	}

	public int getWhat() {
		return what;
	}

	public int getArg1() {
		return arg1;
	}

	public String getMsg() {
		return msg;
	}
}
