/*
 * Holds a Context and feedback fields that are read through getters; in this class only the
 * context is set, by the constructor.
 */
package com.sellarel.mcloud.event;

import android.content.Context;

public class EventFeedback {
	
	private Context context;
	
	/**
	 * 反馈备注
	 */
	private String remark;

	private String hint;

	private String reply;
	
	private String note;
	
	private String contact;
	
	private String service;

	private int serviceId;
	
	private int priority;
	
	public EventFeedback(Context context){
		this.context = context;
	}

	public String getRemark() {
		return remark;
	}
	
	/**
	 * Fills a Chinese request that names the studio, service and contact and asks the doctor's
	 * assistant to get in touch; a null service or contact prints as the text null.
	 */
	public String formatStatus(String studioName){
		return String.format("当前工作室：%s\n当前服务：%s\n联系方式：%s\n请医生助理尽快联系我！", studioName, service, contact);
	}
	
	public int getPriority() {
		return priority;
	}

	public Context getContext() {
		return context;
	}

	public String getHint() {
		return hint;
	}

	public String getReply() {
		return reply;
	}

	public String getNote() {
		return note;
	}

	public int getServiceId() {
		return serviceId;
	}
}
