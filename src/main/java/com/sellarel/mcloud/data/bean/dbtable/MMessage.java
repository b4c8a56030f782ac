/*
 * Holds one chat message as an ORMLite row and builds it from server JSON. createMessageList walks
 * the "root" array of a JsonResponse and hands each element to createMessage, which, like
 * updateMessage, goes through parse. parse fills whichever fields the JSON carries and ties the
 * message to the given account. The raw payload is kept as bytes in data, and getChatContent later
 * decodes it by messageType into a ChatNormal, ChatImage or ChatVoice, which is cached on the
 * instance after the first call. isSenderInSession compares the parsed sender id with that
 * account's id.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BasePagingContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MMessage extends BasePagingContent {

	public static final String NAME_FIELD_MESSAGE_ID = "messageID";
	public static final String NAME_FIELD_IS_READ = "isRead";
	public static final String NAME_FIELD_MESSAGE_CHAT_CONTENT = "messageChatContent";
	public static final String NAME_FIELD_MESSAGE_TYPE = "messageType";
	public static final String NAME_FIELD_POST_TIME = "postTime";
	
	public static final String FIELD_SERVICE_ID = "serviceId";
 
	/**
	 * Message type codes handled here; parse stores the data of any other type as the text of a
	 * JSON object, and getChatContent returns null for it.
	 */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_IMAGE = 4;
	public static final int TYPE_VOICE = 5;

	// 归属的服务
	@DatabaseField(columnName = FIELD_SERVICE_ID)
	protected Integer serviceId;

	// 消息的内容
	@DatabaseField(dataType = DataType.BYTE_ARRAY, columnName = NAME_FIELD_MESSAGE_CHAT_CONTENT)
	protected byte[] data;

	// 消息类型
	@DatabaseField(columnName = NAME_FIELD_MESSAGE_TYPE)
	protected Integer messageType;

	/**
	 * 消息是否已读
	 */
	@DatabaseField(columnName = NAME_FIELD_IS_READ)
	protected Boolean isRead;

	/**
	 * 发送者的id
	 */
	@DatabaseField
	protected Integer senderID;

	/**
	 * 发送者的头像url
	 */
	@DatabaseField
	protected String senderIconUrl;

	/**
	 * 消息发送的时间
	 */
	@DatabaseField(columnName = NAME_FIELD_POST_TIME)
	protected Long postTime;

	@DatabaseField
	protected String senderNickname;

	@DatabaseField
	protected String senderRemark;

	/**
	 * Filled from the JSON "username" key and exposed through getSenderRealName and
	 * setSenderRealName.
	 */
	@DatabaseField
	protected String senderUsername;

	/**
	 * 消息id
	 */
	@DatabaseField(columnName = NAME_FIELD_MESSAGE_ID)
	protected Long messageID;

	public void setServiceId(final Integer serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * @return 归属的服务
	 */
	public Integer getServiceId() {
		return serviceId;
	}

	public void setData(final byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return this.data;
	}

	public void setMessageType(final Integer messageType) {
		this.messageType = messageType;
	}

	public Integer getMessageType() {
		return this.messageType;
	}

	public void setRead(final Boolean isRead) {
		this.isRead = isRead;
	}

	/**
	 * parse never sets this, so it stays null until setRead is called or a stored value is loaded.
	 */
	public Boolean isRead() {
		return isRead;
	}

	public void setSenderID(final int senderID) {
		this.senderID = senderID;
	}

	public Integer getSenderID() {
		return this.senderID;
	}

	public String getSenderIconUrl() {
		return senderIconUrl;
	}

	public void setSenderIconUrl(final String senderIconUrl) {
		this.senderIconUrl = senderIconUrl;
	}

	public Long getPostTime() {
		return postTime;
	}

	public void setPostTime(final Long postTime) {
		this.postTime = postTime;
	}

	public String getSenderNickname() {
		return senderNickname;
	}

	public void setSenderNickname(final String senderNickname) {
		this.senderNickname = senderNickname;
	}

	public String getSenderRemark() {
		return senderRemark;
	}

	public void setSenderRemark(final String senderRemark) {
		this.senderRemark = senderRemark;
	}

	public String getSenderRealName() {
		return this.senderUsername;
	}

	public void setSenderRealName(final String senderRealName) {
		this.senderUsername = senderRealName;
	}

	public Long getMessageID() {
		return messageID;
	}

	public void setMessageID(final Long messageID) {
		this.messageID = messageID;
	}

	/**
	 * True only when both the sender id and the owning account are set and equal, e.g. sender 42
	 * with account id 42; a message with no parsed sender is never treated as the account's own.
	 */
	public boolean isSenderInSession() {
		if (getSenderID() == null) {
			return false;
		}
		if (getBelongAccount() == null) {
			return false;
		}
		return getSenderID().intValue() == getBelongAccount().getId();
	}

	/**
	 * 作为接收者传递过来之后需要设置的属性
	 * 
	 */
	private static MMessage parse(final JSONObject messageJson, MMessage instance, final Account belongAccount, final MessageSession belongSession) {
		// Set first and outside the try, so the account is attached to the instance even when
		// parsing later fails and null is returned.
		instance.setBelongAccount(belongAccount);

		try {
			// Every key is optional: a missing or JSON-null value leaves the field as it was,
			// which lets updateMessage keep an existing bean's values.
			if (messageJson.has("sender") && !messageJson.isNull("sender")) {
				JSONObject senderJson = messageJson.getJSONObject("sender");

				if (senderJson.has("imagefile") && !senderJson.isNull("imagefile")) {
					instance.setSenderIconUrl(senderJson.getString("imagefile"));
				}

				if (senderJson.has("nickname") && !senderJson.isNull("nickname")) {
					instance.setSenderNickname(senderJson.getString("nickname"));

				}

				if (senderJson.has("username") && !senderJson.isNull("username")) {
					instance.setSenderRealName(senderJson.getString("username"));
				}

				if (senderJson.has("remark") && !senderJson.isNull("remark")) {
					instance.setSenderRemark(senderJson.getString("remark"));

				}

				if (senderJson.has("syncid") && !senderJson.isNull("syncid")) {
					instance.setSenderID(senderJson.getInt("syncid"));
				}

			}
			// chrono arrives in seconds, e.g. 1500 is stored as 1500000.
			if (messageJson.has("chrono") && !messageJson.isNull("chrono")) {
				// 转成毫秒
				instance.setPostTime(messageJson.getLong("chrono") * 1000);
			}
			if (messageJson.has("messageid") && !messageJson.isNull("messageid")) {
				instance.setMessageID(messageJson.getLong("messageid"));
			}
			if (messageJson.has("type") && !messageJson.isNull("type")) {
				instance.setMessageType(messageJson.getInt("type"));
			}
			if (messageJson.has("data") && !messageJson.isNull("data")) {
				String value = null;
				// The switch unboxes messageType, so data arriving with no type, in this JSON or
				// on the bean already, throws NullPointerException; the catch below logs it and
				// parse returns null.
				switch (instance.getMessageType()) {
				case TYPE_NORMAL:
					value = messageJson.getString("data");
					break;
				case TYPE_IMAGE:
					value = messageJson.getString("data");
					break;
				case TYPE_VOICE:
					value = messageJson.getString("data");
					break;
				// Any other type carries a JSON object, and its serialized text is what gets
				// stored.
				default:
					JSONObject object = messageJson.getJSONObject("data");
					value = object.toString();
					break;
				}
				// Encoded with the platform default charset, matching the new String(getData())
				// decoding in the parseChat methods.
				instance.setData(value.getBytes());
			}
			return instance;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached on any failure, including a key holding the wrong JSON type, by which point the
		// instance has already been partly filled.
		return null;

	}

	protected ChatNormal chatNormal;
	protected ChatImage chatImage;
	protected ChatVoice chatVoice;

	public class ChatNormal {
		public String message;
	}

	public class ChatImage {
		public String imageUrl;
	}

	public class ChatVoice {
		public String voiceUrl;
	}

	/**
	 * Returns null when the response has no "root" array, an empty list for an empty array, and
	 * otherwise every element that parse did not reject.
	 */
	public static List<MMessage> createMessageList(final JsonResponse dataSrc, final Account belongAccount, final MessageSession belongSession) {
		JSONArray messageArray = null;
		JSONObject messageJson;
		MMessage bean;
		JSONObject jsonObject = dataSrc.getJsonObject();

		List<MMessage> result = null;
		try {
			messageArray = jsonObject.getJSONArray("root");
			result = new ArrayList<MMessage>();
			for (int i = 0; i < messageArray.length(); i++) {
				messageJson = (JSONObject) messageArray.get(i);
				bean = createMessage(messageJson, belongAccount, belongSession);
				if (bean != null) {
					result.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static MMessage createMessage(final JSONObject messageJson, final Account belongAccount, final MessageSession belongSession) {
		return parse(messageJson, new MMessage(), belongAccount, belongSession);
	}

	/**
	 * Parses into an existing bean, overwriting only the fields the JSON provides; the result is
	 * that same bean, or null on failure.
	 */
	public static MMessage updateMessage(final JSONObject messageJson, final MMessage bean, final Account belongAccount, final MessageSession belongSession) {
		return parse(messageJson, bean, belongAccount, belongSession);
	}

	private void setChatNormal(final ChatNormal chatNormal) {
		this.chatNormal = chatNormal;
	}

	public ChatNormal getChatNormal() {
		return chatNormal;
	}

	/**
	 * Decodes data once and caches the result, so later calls return the cached object even if
	 * setData has changed data since. data must be non-null, because new String rejects a null
	 * array.
	 */
	public ChatNormal parseChatNormal() {
		if (this.getChatNormal() != null) {
			return this.getChatNormal();
		} else {
			ChatNormal normal = new ChatNormal();
			normal.message = new String(getData());
			setChatNormal(normal);
			return normal;
		}
	}

	public ChatImage getChatImage() {
		return chatImage;
	}

	/**
	 * Same lazy caching as parseChatNormal, with the data text taken as the image URL.
	 */
	public ChatImage parseChatImage() {
		if (this.chatImage != null) {
			return chatImage;
		} else {
			chatImage = new ChatImage();
			chatImage.imageUrl = new String(getData());
			return chatImage;
		}
	}

	public ChatVoice getChatVoice() {
		return chatVoice;
	}

	/**
	 * Same lazy caching, with the data text taken as the voice URL.
	 */
	public ChatVoice parseChatVoice() {
		if (this.chatVoice != null) {
			return chatVoice;
		} else {
			chatVoice = new ChatVoice();
			chatVoice.voiceUrl = new String(getData());
			return chatVoice;
		}
	}

	/**
	 * Unboxes messageType, so a message without a type throws NullPointerException; types other
	 * than 0, 4 and 5 give null, and the caller must cast the result according to the type.
	 */
	public Object getChatContent() {
		final int _type = getMessageType();
		switch (_type) {
		case TYPE_NORMAL:
			return this.parseChatNormal();
		case TYPE_IMAGE:
			return this.parseChatImage();
		case TYPE_VOICE:
			return this.parseChatVoice();
		}
		return null;
	}
}
