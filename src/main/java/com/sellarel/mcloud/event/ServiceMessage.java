/*
 * Parses a service or chat message from JSON and broadcasts it. The constructor copies known keys
 * into fields, and the is… methods classify the message by its type string. process posts the
 * object on the default EventBus, where ServiceMessage subscribers receive it together with any
 * OnCompleteListener set beforehand through setCallback.
 */
package com.sellarel.mcloud.event;

import android.text.TextUtils;

import com.sellarel.framework.task.OnCompleteListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ServiceMessage {
	// 类型：系统消息 service_msg 服务回馈
	// 服务回馈：service_reply
	// 消息:user_message
	// 群聊消息：chat
	private String type;

	private int messageId;

	// 服务id
	private int serviceId;

	// 标题
	private String title;

	private int msgType;
	
	private String acceptState;
	
	private String messageExist;
	
	/**
	 * 服务类型
	 */
	private String typeName;
	
	private OnCompleteListener callback;
	
	/**
	 * JSON keys differ from field names: for example, isaccept fills acceptState and message_exist
	 * fills messageExist. An absent or null key leaves its field at null or 0.
	 */
	public ServiceMessage(JSONObject jsonObject){
		try {
			if (jsonObject.has("type") && !jsonObject.isNull("type")) {
				type = jsonObject.getString("type");
			}

			if(jsonObject.has("messageid") && !jsonObject.isNull("messageid")){
				messageId = jsonObject.getInt("messageid");
			}
			
			if(jsonObject.has("serviceid") && !jsonObject.isNull("serviceid")){
				serviceId = jsonObject.getInt("serviceid");
			}
			
			if(jsonObject.has("title") && !jsonObject.isNull("title")){
				title = jsonObject.getString("title");
			}
			
			if(jsonObject.has("msgtype") && !jsonObject.isNull("msgtype")){
				msgType = jsonObject.getInt("msgtype");
			}
			
			if(jsonObject.has("isaccept") && !jsonObject.isNull("isaccept")){
				acceptState = jsonObject.getString("isaccept");
			}
			
			if(jsonObject.has("message_exist") && !jsonObject.isNull("message_exist")){
				messageExist = jsonObject.getString("message_exist");
			}
			
			if(jsonObject.has("typename") && !jsonObject.isNull("typename")){
				typeName = jsonObject.getString("typename");
			}
			
			
		} catch (Exception e) {
			// Parsing stops at the first failure, such as msgtype holding "abc", so the later
			// fields keep their defaults; a null jsonObject leaves every field unset.
			e.printStackTrace();
		}
	}
	
	/**
	 * TextUtils.equals lets a null type match none of the four kinds.
	 */
	public boolean isServiceReply(){
		return TextUtils.equals("service_reply", type);
	}
	
	public boolean isServiceMsg(){
		return TextUtils.equals("service_msg", type);
	}
	
	public boolean isUserMessage(){
		return TextUtils.equals("user_message", type);
	}
	
	public boolean isChat(){
		return TextUtils.equals("chat", type);
	}

	/**
	 * Hands the message to the screens that handle it.
	 */
	public void process() {
		EventBus.getDefault().post(this);
	}

	public void setCallback(OnCompleteListener callback) {
		this.callback = callback;
	}
	
	public OnCompleteListener getCallback() {
		return callback;
	}
	
	public int getServiceId() {
		return serviceId;
	}

	public String getTitle() {
		return title;
	}

	public int getMessageId() {
		return messageId;
	}

	public int getMsgType() {
		return msgType;
	}

	public String getType() {
		return type;
	}

	public String getMessageExist() {
		return messageExist;
	}
	
	public String getTypeName() {
		return typeName;
	}
}
