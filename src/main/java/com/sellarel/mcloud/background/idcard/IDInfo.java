package com.sellarel.mcloud.background.idcard;

/** What an ID card read gives: the holder's text fields and the portrait (a file path, or null). */
public class IDInfo {

	public String name;

	public String sex;

	public String nation;

	/** yyyyMMdd */
	public String birthday;

	public String addr;

	public String id;

	public String headPortrait;
}
