/*
 * Stores one chat session per account as an ORMLite row, builds sessions from a server list
 * answer, and passes them between Android components as a Parcelable. getMessageListByResult
 * creates unsaved sessions from the JSON "root" array. It ties each one to the given account and,
 * when the element has a contact, sets the object returned by
 * ContactPerson.createOrUpdateContactPerson as the transient chat object. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, including the id and the state
 * and action flags from the base class.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseIdSyncDatabaseObject;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.mcloud.data.bean.IChat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat session of an account: 4096 with a contact, 4097 a service group, 4098 a group's notices.
 * interlocutor_id holds the chat partner's local interlocutor id (IChat), foreignServerId the one
 * the message requests carry.
 */
@DatabaseTable(tableName = "MessageSession")
public class MessageSession extends BaseIdSyncDatabaseObject<Integer> implements Parcelable {

	@DatabaseField(foreign = true, columnName = "master_account_id")
	protected Account belongAccount;
	@DatabaseField(columnName = "sessionType")
	protected Integer sessionType;
	@DatabaseField(columnName = "interlocutor_id")
	protected String foreignLocalId;
	@DatabaseField
	protected String foreignServerId;
	@DatabaseField
	protected String sessionTitle;
	@DatabaseField
	protected String sessionLogo;
	@DatabaseField
	protected String sessionLastMsgContent;
	@DatabaseField(columnName = "sessionLastMsgTime")
	protected Long sessionLastMsgTime;
	@DatabaseField
	protected Long sessionCreateTime;
	@DatabaseField(columnName = "hasNewMsg")
	protected Boolean hasNewMsg;
	@DatabaseField
	protected Integer newMsgCount;

	/** The contact or group the session is held with; set when the session is loaded. */
	private transient IChat iChatObject;

	public Account getBelongAccount() {
		return belongAccount;
	}

	public void setBelongAccount(Account belongAccount) {
		this.belongAccount = belongAccount;
	}

	public Integer getSessionType() {
		return sessionType;
	}

	public void setSessionType(Integer sessionType) {
		this.sessionType = sessionType;
	}

	public String getForeignLocalId() {
		return foreignLocalId;
	}

	public void setForeignLocalId(String foreignLocalId) {
		this.foreignLocalId = foreignLocalId;
	}

	public String getForeignServerId() {
		return foreignServerId;
	}

	public void setForeignServerId(String foreignServerId) {
		this.foreignServerId = foreignServerId;
	}

	public String getSessionTitle() {
		return sessionTitle;
	}

	public void setSessionTitle(String sessionTitle) {
		this.sessionTitle = sessionTitle;
	}

	public String getSessionLogo() {
		return sessionLogo;
	}

	public void setSessionLogo(String sessionLogo) {
		this.sessionLogo = sessionLogo;
	}

	public String getSessionLastMsgContent() {
		return sessionLastMsgContent;
	}

	public void setSessionLastMsgContent(String sessionLastMsgContent) {
		this.sessionLastMsgContent = sessionLastMsgContent;
	}

	public Long getSessionLastMsgTime() {
		return sessionLastMsgTime;
	}

	public void setSessionLastMsgTime(Long sessionLastMsgTime) {
		this.sessionLastMsgTime = sessionLastMsgTime;
	}

	public void setSessionCreateTime(Long sessionCreateTime) {
		this.sessionCreateTime = sessionCreateTime;
	}

	public Boolean getNewMsgArrived() {
		return hasNewMsg;
	}

	public void setNewMsgArrived(Boolean hasNewMsg) {
		this.hasNewMsg = hasNewMsg;
	}

	public Integer getNewMsgCount() {
		// A row stored without a count reads as 0, so callers can compare or add without a null
		// check.
		return newMsgCount == null ? 0 : newMsgCount;
	}

	public void setNewMsgCount(Integer newMsgCount) {
		this.newMsgCount = newMsgCount;
	}

	public IChat getiChatObject() {
		return iChatObject;
	}

	public void setiChatObject(IChat iChatObject) {
		this.iChatObject = iChatObject;
	}

	/**
	 * The sessions of a list answer ({"root":[session, ...]}), each {contact: {a contact as
	 * ContactPerson reads it}, lastmessage, lasttime (seconds), newcount}; the contact becomes the
	 * session's chat object.
	 */
	public static List<MessageSession> getMessageListByResult(JsonResponse response, Account account) {
		List<MessageSession> sessions = new ArrayList<MessageSession>();
		JSONObject json = response.getJsonObject();
		// isNull is true both for a missing "root" and for a JSON null, so either case, like an
		// answer without a JSON body, gives an empty list rather than null.
		if (json == null || json.isNull("root")) {
			return sessions;
		}
		// A JSONException, such as "root" not being an array or an element not being an object,
		// ends the loop, but sessions parsed before it are still returned.
		try {
			JSONArray array = json.getJSONArray("root");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				MessageSession session = new MessageSession();
				session.setBelongAccount(account);
				// A missing or null contact leaves the chat object null.
				if (o.has("contact") && !o.isNull("contact")) {
					session.setiChatObject(ContactPerson.createOrUpdateContactPerson(o.getJSONObject("contact"), account, null));
				}
				// The null fallback keeps a missing "lastmessage" as null rather than an empty
				// string.
				session.sessionLastMsgContent = o.optString("lastmessage", null);
				if (o.has("lasttime") && !o.isNull("lasttime")) {
					// The answer gives seconds and the field holds milliseconds: lasttime
					// 1500000000 becomes 1500000000000, computed in long arithmetic because
					// getLong returns a long. A missing or null lasttime leaves the time null.
					session.sessionLastMsgTime = o.getLong("lasttime") * 1000;
				}
				// optInt gives 0 when newcount is absent or not a number, so the flag below is
				// then false.
				session.newMsgCount = o.optInt("newcount");
				// For example, newcount 3 sets hasNewMsg to true and newcount 0 sets it to false.
				session.hasNewMsg = session.newMsgCount > 0;
				sessions.add(session);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sessions;
	}

	public MessageSession() {
	}

	// ~ ------------------------------------------------------------ Parcelable (a contact chat object goes along)

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue carries the boxed fields, including a null id, type, time or flag, which
		// writeInt or writeLong could not write.
		dest.writeValue(getId());
		// The account travels as a Serializable, not a Parcelable.
		dest.writeSerializable(belongAccount);
		dest.writeValue(sessionType);
		dest.writeString(foreignLocalId);
		dest.writeString(foreignServerId);
		dest.writeString(sessionTitle);
		dest.writeString(sessionLogo);
		dest.writeString(sessionLastMsgContent);
		dest.writeValue(sessionLastMsgTime);
		dest.writeValue(sessionCreateTime);
		dest.writeValue(hasNewMsg);
		dest.writeValue(newMsgCount);
		dest.writeValue(getStateFlag());
		dest.writeValue(getActionFlag());
		// Only a ContactPerson chat object is written; any other IChat is written as null and
		// comes back null on the other side.
		dest.writeParcelable(iChatObject instanceof ContactPerson ? (ContactPerson) iChatObject : null, flags);
	}

	/**
	 * Reads the values in exactly the order writeToParcel wrote them; changing one side without
	 * the other shifts every later field.
	 */
	protected MessageSession(Parcel in) {
		ClassLoader cl = getClass().getClassLoader();
		setId((Integer) in.readValue(cl));
		belongAccount = (Account) in.readSerializable();
		sessionType = (Integer) in.readValue(cl);
		foreignLocalId = in.readString();
		foreignServerId = in.readString();
		sessionTitle = in.readString();
		sessionLogo = in.readString();
		sessionLastMsgContent = in.readString();
		sessionLastMsgTime = (Long) in.readValue(cl);
		sessionCreateTime = (Long) in.readValue(cl);
		hasNewMsg = (Boolean) in.readValue(cl);
		newMsgCount = (Integer) in.readValue(cl);
		setStateFlag((Integer) in.readValue(cl));
		setActionFlag((Integer) in.readValue(cl));
		// ContactPerson's class loader is passed so readParcelable can resolve that class when
		// rebuilding the chat object.
		iChatObject = in.readParcelable(ContactPerson.class.getClassLoader());
	}

	/**
	 * The platform looks up this static CREATOR field to rebuild sessions and session arrays from
	 * a Parcel.
	 */
	public static final Creator<MessageSession> CREATOR = new Creator<MessageSession>() {
		@Override
		public MessageSession createFromParcel(Parcel in) {
			return new MessageSession(in);
		}

		@Override
		public MessageSession[] newArray(int size) {
			return new MessageSession[size];
		}
	};
}
