/*
 * Stores one chat message as an ORMLite row and builds messages from the server's list answer.
 * createMessageList walks the root array, and parse copies each item's sender, time, id, type and
 * raw data, dropping items it cannot read. The body stays as bytes in data. Each parseChat* method
 * decodes it on its first call into a transient holder and returns that same holder afterwards;
 * setData clears all four holders so the next call decodes the new bytes. The caller picks which
 * parse method fits from messageType.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.network.JsonResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message of a chat session (MessageSession), stored through ORMLite. Types: 0 text, 1 link,
 * 2 shared measurement record, 3 notice (join/quit), 4 picture, 5 music; text, picture and music
 * carry a plain string in data, the others a JSON object (see the Chat* classes for its keys).
 */
@DatabaseTable(tableName = "Message")
public class Message extends BasePagingContent {

	/**
	 * Values of messageType as the server sends them in "type".
	 */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_LINK = 1;
	public static final int TYPE_RECORD = 2;
	public static final int TYPE_NOTIFY = 3;
	public static final int TYPE_IMAGE = 4;
	public static final int TYPE_VOICE = 5;

	/**
	 * Stored as the session's key in session_id; unless ORMLite is told to refresh it, a loaded
	 * message's session has only that key set.
	 */
	@DatabaseField(foreign = true, columnName = "session_id")
	protected MessageSession session;
	@DatabaseField(columnName = "messageID")
	protected Long messageID;
	@DatabaseField(columnName = "messageType")
	protected Integer messageType;
	/**
	 * The message body: plain text for the normal, picture and music types, JSON text for the
	 * others; read it through the parseChat* methods.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	protected byte[] data;
	@DatabaseField
	protected Integer senderID;
	@DatabaseField
	protected String senderIconUrl;
	@DatabaseField
	protected String senderNickname;
	@DatabaseField
	protected String senderRemark;
	@DatabaseField
	protected String senderUsername;
	@DatabaseField(columnName = "postTime")
	protected Long postTime;
	/** Marks a row that stands for a gap in the paged history rather than for a message. */
	@DatabaseField
	protected Boolean divider;

	/**
	 * Decoded caches of data, one per kind of body. They are transient and not columns, so neither
	 * serialization nor the table keeps them, and they are rebuilt on demand.
	 */
	private transient ChatNormal chatNormal;
	private transient ChatLink chatLink;
	private transient ChatRecord chatRecord;
	private transient ChatNotify chatNotify;

	public static class ChatNormal {
		public String message;
	}

	/** data keys: title, description, image, params, time (seconds), type, url. */
	public static class ChatLink {
		public String linkTitle;
		public String linkDescription;
		public String linkImage;
		public String linkParams;
		public long linkTime;
		public Integer linkType;
		public String linkURL;
	}

	/**
	 * data keys: type (bp, bs, oxy, ecg, ...), value1..value3, time (ms), state, measurestate,
	 * unit, url, avg, duration.
	 */
	public static class ChatRecord {
		public String recordType;
		public String recordValue1;
		public String recordValue2;
		public String recordValue3;
		public long recordTime;
		public int recordState;
		public int recordMeasureState;
		public char recordUnit;
		public String recordURL;
		public String valueAvg;
		public Long valueDuration;
	}

	/** data keys: name, type (join, quit). */
	public static class ChatNotify {
		public String notifiedName;
		public String notifiedType;
	}

	public MessageSession getSession() {
		return session;
	}

	public void setSession(MessageSession session) {
		this.session = session;
	}

	public Long getMessageID() {
		return messageID;
	}

	public void setMessageID(Long messageID) {
		this.messageID = messageID;
	}

	public Integer getMessageType() {
		return messageType;
	}

	public void setMessageType(Integer messageType) {
		this.messageType = messageType;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
		// Clearing every cache keeps the parse methods from returning views of the old body.
		chatNormal = null;
		chatLink = null;
		chatRecord = null;
		chatNotify = null;
	}

	public Integer getSenderID() {
		return senderID;
	}

	public String getSenderIconUrl() {
		return senderIconUrl;
	}

	public String getSenderNickname() {
		return senderNickname;
	}

	public Long getPostTime() {
		return postTime;
	}

	public boolean isDivider() {
		// A null column value reads as false.
		return divider != null && divider;
	}

	/** True when the account the message belongs to sent it. */
	public boolean isSenderInSession() {
		// Compares the sender's syncid with the owning account's id; false if either is missing.
		return senderID != null && getBelongAccount() != null && senderID.intValue() == getBelongAccount().getId();
	}

	private String text() {
		// Decodes with the platform charset, the same one parse used to encode the bytes, so the
		// text round-trips; on Android that charset is UTF-8.
		return data == null ? "" : new String(data);
	}

	private JSONObject json() {
		try {
			return new JSONObject(text());
		} catch (JSONException e) {
			// A body that is not JSON yields an empty object, so the parse methods fill defaults:
			// null strings, 0 numbers, and a null type or duration.
			return new JSONObject();
		}
	}

	public ChatNormal parseChatNormal() {
		if (chatNormal == null) {
			chatNormal = new ChatNormal();
			chatNormal.message = text();
		}
		return chatNormal;
	}

	public ChatLink parseChatLink() {
		if (chatLink == null) {
			JSONObject o = json();
			chatLink = new ChatLink();
			chatLink.linkTitle = o.optString("title", null);
			chatLink.linkDescription = o.optString("description", null);
			chatLink.linkImage = o.optString("image", null);
			// params may be an object or an array; its JSON text is kept for the caller to read.
			chatLink.linkParams = o.has("params") ? o.opt("params").toString() : null;
			chatLink.linkTime = o.optLong("time");
			// Stays null when type is absent or null, so that case is told apart from a type of 0.
			chatLink.linkType = o.has("type") && !o.isNull("type") ? o.optInt("type") : null;
			chatLink.linkURL = o.optString("url", null);
		}
		return chatLink;
	}

	public ChatRecord parseChatRecord() {
		if (chatRecord == null) {
			JSONObject o = json();
			chatRecord = new ChatRecord();
			chatRecord.recordType = o.optString("type", null);
			chatRecord.recordValue1 = o.optString("value1", null);
			chatRecord.recordValue2 = o.optString("value2", null);
			chatRecord.recordValue3 = o.optString("value3", null);
			chatRecord.recordTime = o.optLong("time");
			chatRecord.recordState = o.optInt("state");
			chatRecord.recordMeasureState = o.optInt("measurestate");
			String unit = o.optString("unit", "");
			// Only the first character is kept, so "mmol/L" gives 'm'; a missing or empty unit
			// becomes '0'.
			chatRecord.recordUnit = unit.length() > 0 ? unit.charAt(0) : '0';
			chatRecord.recordURL = o.optString("url", null);
			chatRecord.valueAvg = o.optString("avg", null);
			chatRecord.valueDuration = o.has("duration") && !o.isNull("duration") ? o.optLong("duration") : null;
		}
		return chatRecord;
	}

	public ChatNotify parseChatNotify() {
		if (chatNotify == null) {
			JSONObject o = json();
			chatNotify = new ChatNotify();
			chatNotify.notifiedName = o.optString("name", null);
			chatNotify.notifiedType = o.optString("type", null);
		}
		return chatNotify;
	}

	/**
	 * The messages of a list answer ({"root":[message, ...]}), each
	 * {messageid, type, data, chrono (seconds), sender{syncid, nickname, username, remark, imagefile}}.
	 */
	public static List<Message> createMessageList(JsonResponse response, Account account, MessageSession session) {
		List<Message> result = new ArrayList<Message>();
		JSONObject json = response.getJsonObject();
		// A reply without a root array gives an empty list rather than an error.
		if (json == null || json.isNull("root")) {
			return result;
		}
		try {
			JSONArray array = json.getJSONArray("root");
			for (int i = 0; i < array.length(); i++) {
				// A null from parse means the item lacked a readable messageid or type, and that
				// item is skipped. An item that is not an object throws instead, which ends the
				// loop but keeps the messages already added.
				Message message = parse(array.getJSONObject(i), account, session);
				if (message != null) {
					result.add(message);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static Message parse(JSONObject o, Account account, MessageSession session) {
		Message m = new Message();
		m.setBelongAccount(account);
		m.setSession(session);
		try {
			JSONObject sender = o.optJSONObject("sender");
			if (sender != null) {
				// This is the id isSenderInSession compares with the account; it stays null when
				// syncid is absent.
				m.senderID = sender.has("syncid") && !sender.isNull("syncid") ? sender.getInt("syncid") : null;
				m.senderNickname = sender.optString("nickname", null);
				m.senderUsername = sender.optString("username", null);
				m.senderRemark = sender.optString("remark", null);
				m.senderIconUrl = sender.optString("imagefile", null);
			}
			if (o.has("chrono") && !o.isNull("chrono")) {
				// chrono is in seconds and postTime in milliseconds, so 1500 becomes 1500000.
				m.postTime = o.getLong("chrono") * 1000;
			}
			// Both keys are required: if either is missing or not a number, parse throws and the
			// whole message is dropped.
			m.messageID = o.getLong("messageid");
			m.messageType = o.getInt("type");
			if (o.has("data") && !o.isNull("data")) {
				Object value = o.get("data");
				// Any JSON value is kept as its text, so an object body stays JSON for the parse
				// methods and a string body is stored as it is.
				m.data = value.toString().getBytes();
			}
			return m;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
