/*
 * Holds one subscribed service as an ORMLite row of the Subscribe table. The same object also acts
 * as a chat partner and can be passed between Android components in a Parcel.
 * createOrUpdateSubscribeList turns a server list answer into unsaved objects tied to one account
 * and already flagged as synchronized. The IChat methods give chat code the id, name and picture.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, and the
 * drawable is never parceled, so the receiving side must set it again.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.graphics.drawable.Drawable;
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
 * A service (group) the account has subscribed to; its local id is the service's id on the server,
 * so a pushed group id finds it. The entries the app adds itself (reminders, assessment) carry a
 * type and a drawable instead.
 */
@DatabaseTable(tableName = "Subscribe")
public class Subscribe extends BaseIdSyncDatabaseObject<Integer> implements IChat, Parcelable {

	/** The per-account state of the subscription. */
	public static class SubscribeSetting {
		public Integer settingUnRead;
	}

	/**
	 * Foreign field: ORMLite keeps only the account's id in the master_account_id column.
	 */
	@DatabaseField(foreign = true, columnName = "master_account_id")
	protected Account belongAccount;
	@DatabaseField
	protected String subscribeName;
	@DatabaseField
	protected String subscribeDescription;
	@DatabaseField
	protected String headPortrait;
	@DatabaseField
	protected String verify;
	/**
	 * Stays null when the server sent no unread count, and getSubscribeSetting then returns null
	 * instead of a setting.
	 */
	@DatabaseField
	protected Integer unread;

	private transient Integer type;
	private transient Drawable headPortraitDrawable;

	public Subscribe() {
	}

	public Account getBelongAccount() {
		return belongAccount;
	}

	public void setBelongAccount(Account belongAccount) {
		this.belongAccount = belongAccount;
	}

	public String getSubscribeName() {
		return subscribeName;
	}

	public void setSubscribeName(String subscribeName) {
		this.subscribeName = subscribeName;
	}

	public String getSubscribeDescription() {
		return subscribeDescription;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public Drawable getHeadPortraitDrawable() {
		return headPortraitDrawable;
	}

	public void setHeadPortraitDrawable(Drawable headPortraitDrawable) {
		this.headPortraitDrawable = headPortraitDrawable;
	}

	public String getVerify() {
		return verify;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/** The unread count, or null when the server sent none. */
	public SubscribeSetting getSubscribeSetting() {
		// Each call builds a new wrapper, so changing its settingUnRead does not change unread
		// here.
		if (unread == null) {
			return null;
		}
		SubscribeSetting setting = new SubscribeSetting();
		setting.settingUnRead = unread;
		return setting;
	}

	/** The same service of the server. */
	public boolean isSameRecord(Subscribe other) {
		// False when this object has no id yet, even if the other one also has none.
		return other != null && getId() != null && getId().equals(other.getId());
	}

	// ~ ------------------------------------------------------------ IChat

	/** Local: "&lt;service id&gt;,0". */
	@Override
	public String getIChatInterlocutorId() {
		// For id 15 this gives "15,0", while the server form below is just "15".
		return getId() + ",0";
	}

	@Override
	public String getIChatInterlocutorIdServer() {
		return String.valueOf(getId());
	}

	@Override
	public String getIChatDisplayName() {
		return subscribeName;
	}

	@Override
	public String getIChatHeadPortrait() {
		return headPortrait;
	}

	/**
	 * The services of a list answer ({"root":[service, ...]}), each {serviceid (or id), name,
	 * description, imagefile, verify, unread}.
	 */
	public static List<Subscribe> createOrUpdateSubscribeList(JsonResponse response, Account account) {
		List<Subscribe> list = new ArrayList<Subscribe>();
		JSONObject json = response.getJsonObject();
		// Missing answer JSON or a missing or JSON-null root gives an empty list, not null.
		if (json == null || json.isNull("root")) {
			return list;
		}
		try {
			JSONArray array = json.getJSONArray("root");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Subscribe s = new Subscribe();
				s.belongAccount = account;
				// serviceid wins when both keys exist. An entry with neither key makes getInt
				// throw, and the catch then returns only the services read before it.
				s.setId(o.has("serviceid") ? o.getInt("serviceid") : o.getInt("id"));
				s.subscribeName = o.optString("name", null);
				s.subscribeDescription = o.optString("description", null);
				s.headPortrait = o.optString("imagefile", null);
				s.verify = o.optString("verify", null);
				// A missing or JSON-null unread stays null rather than becoming 0.
				s.unread = o.has("unread") && !o.isNull("unread") ? o.getInt("unread") : null;
				// Flagged as synchronized because the values came from the server; nothing is
				// saved to the table here.
				s.setStateFlag(STATE_SYNCHRONIZED);
				list.add(s);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// ~ ------------------------------------------------------------ Parcelable

	@Override
	public int describeContents() {
		// No file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue keeps a null id, count or type, which a plain writeInt could not carry.
		dest.writeValue(getId());
		// The account travels by Java serialization, so the receiver gets a separate Account
		// object.
		dest.writeSerializable(belongAccount);
		dest.writeString(subscribeName);
		dest.writeString(subscribeDescription);
		dest.writeString(headPortrait);
		dest.writeString(verify);
		dest.writeValue(unread);
		dest.writeValue(type);
	}

	protected Subscribe(Parcel in) {
		// Integers written with writeValue must be read with readValue and a class loader. Any
		// change of order here must be made in writeToParcel too.
		ClassLoader cl = getClass().getClassLoader();
		setId((Integer) in.readValue(cl));
		belongAccount = (Account) in.readSerializable();
		subscribeName = in.readString();
		subscribeDescription = in.readString();
		headPortrait = in.readString();
		verify = in.readString();
		unread = (Integer) in.readValue(cl);
		type = (Integer) in.readValue(cl);
	}

	/**
	 * Android looks up this static field by name to rebuild Subscribe objects from a Parcel.
	 */
	public static final Creator<Subscribe> CREATOR = new Creator<Subscribe>() {
		@Override
		public Subscribe createFromParcel(Parcel in) {
			return new Subscribe(in);
		}

		@Override
		public Subscribe[] newArray(int size) {
			return new Subscribe[size];
		}
	};
}
