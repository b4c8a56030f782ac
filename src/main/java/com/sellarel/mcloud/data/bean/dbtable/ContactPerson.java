/*
 * Holds one contact of an account as a database row and fills it from the server's contact JSON,
 * packs it into a Parcel and exposes it as a chat partner. Server answers flow through
 * createOrUpdateContactPersonList into createOrUpdateContactPerson, which reads each key through
 * has, number and flag and leaves fields untouched when a key is absent. Tags are stored as the
 * UTF-8 bytes of a JSON array; getTagsList parses them once into the transient tagsList cache,
 * which setTags and clone reset. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so the two must change together.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseIdSyncDatabaseObject;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.mcloud.data.bean.IChat;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact (friend) of an account, kept in the table ContactPerson. contactPersonID is the
 * friend's id on the server (its "syncid"); the plain permission flags are what this account grants
 * the friend, the ...FM flags what the friend grants this account (test, view, edit, chat, push).
 */
@DatabaseTable(tableName = "ContactPerson")
public class ContactPerson extends BaseIdSyncDatabaseObject<Integer> implements IChat, Parcelable, Cloneable {

	/**
	 * Used both to encode in packList2Byte and to decode in getTagsList, so stored tag bytes
	 * round-trip unchanged.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** Body states kept in the contact's exts. */
	public enum ExtraBodyState {
		/**
		 * getExtsValue looks this constant up by its name() as the key in the exts JSON, so
		 * renaming it changes which key is read.
		 */
		HighSugar
	}

	/**
	 * Without auto-refresh, ORMLite fills only the account's id when it loads a row; other account
	 * fields stay empty unless the account is refreshed.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = false, columnName = "master_account_id")
	protected Account belongAccount;
	/**
	 * The server id, distinct from the local generated id returned by getId; isContactSelf
	 * compares it with the account's id.
	 */
	@DatabaseField(columnName = "contactPersonID")
	protected Integer contactPersonID;
	@DatabaseField
	protected String username;
	@DatabaseField
	protected String nickname;
	@DatabaseField
	protected String remark;
	@DatabaseField
	protected String phone;
	@DatabaseField
	protected String email;
	@DatabaseField
	protected String IDCard;
	@DatabaseField
	protected String location;
	@DatabaseField
	protected String headPortraits;
	@DatabaseField
	protected Boolean gender;
	@DatabaseField
	protected String birthday;
	@DatabaseField
	protected Integer age;
	@DatabaseField
	protected String height;
	@DatabaseField
	protected String weight;
	@DatabaseField
	protected Integer athleteType;
	@DatabaseField
	protected Boolean active;
	@DatabaseField
	protected Boolean care;
	@DatabaseField
	protected Boolean allowedit;
	@DatabaseField
	protected Boolean allowgauge;
	@DatabaseField
	protected Boolean allowchat;
	@DatabaseField
	protected Boolean allowpush;
	@DatabaseField
	protected Integer allowViewType;
	@DatabaseField
	protected Boolean alloweditFM;
	@DatabaseField
	protected Boolean allowgaugeFM;
	@DatabaseField
	protected Boolean allowchatFM;
	@DatabaseField
	protected Boolean allowpushFM;
	@DatabaseField
	protected Integer allowViewTypeFM;
	@DatabaseField
	protected Integer allowPushTypeFM;
	@DatabaseField
	protected Integer subsType;
	/**
	 * The tag list as the UTF-8 text of a JSON array, for example ["family","work"]; packList2Byte
	 * builds it and getTagsList reads it.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	protected byte[] tags;
	/**
	 * JSON text whose keys are ExtraBodyState names; setRuleState replaces it whole, and the
	 * server's "exts" value is stored as its text.
	 */
	@DatabaseField
	protected String exts;

	/** A label the screens set on a row (sync failure text, tag-editor markers); not stored. */
	private transient String tag;
	/**
	 * Selection state of a list row; it is transient, so it is neither stored nor written to a
	 * Parcel.
	 */
	private transient boolean choosed;
	/**
	 * Cache of the parsed tags; null means not parsed yet or no tag bytes. setTags and clone clear
	 * it so it never outlives the bytes it came from.
	 */
	private transient List<String> tagsList;
	/** The service group this contact administers, in a group's notice sessions. */
	private transient IChat attachedGroup;

	/**
	 * The no-argument constructor lets ORMLite build rows, and createOrUpdateContactPerson uses it
	 * when no instance is given.
	 */
	public ContactPerson() {
	}

	// ~ ------------------------------------------------------------ owner, server id

	public Account getBelongAccount() {
		return belongAccount;
	}

	public void setBelongAccount(Account belongAccount) {
		this.belongAccount = belongAccount;
	}

	public Integer getContactPersonID() {
		return contactPersonID;
	}

	public void setContactPersonID(Integer contactPersonID) {
		this.contactPersonID = contactPersonID;
	}

	/** True when this contact stands for the account itself. */
	public boolean isContactSelf(Account account) {
		// Compares the server id with the account's id, for example 42 and 42 gives true; false
		// when the account or contactPersonID is null.
		return account != null && contactPersonID != null && contactPersonID.equals(account.getId());
	}

	/** The same person: the same server id, or else the same phone number. */
	public boolean isSame(ContactPerson other) {
		if (other == null) {
			return false;
		}
		// When both sides have server ids, only the ids decide, even if the phones match; the
		// phone decides only when either id is missing.
		if (contactPersonID != null && other.contactPersonID != null) {
			return contactPersonID.equals(other.contactPersonID);
		}
		// An empty or null phone never matches, so two contacts without ids and without phones are
		// not the same.
		return !TextUtils.isEmpty(phone) && TextUtils.equals(phone, other.phone);
	}

	// ~ ------------------------------------------------------------ profile

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIDCard() {
		return IDCard;
	}

	public void setIDCard(String IDCard) {
		this.IDCard = IDCard;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getHeadPortraits() {
		return headPortraits;
	}

	public void setHeadPortraits(String headPortraits) {
		this.headPortraits = headPortraits;
	}

	/** true is male. */
	public Boolean getGender() {
		return gender;
	}

	public void setGender(Boolean gender) {
		this.gender = gender;
	}

	/** yyyy-MM-dd */
	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public Integer getAthleteType() {
		return athleteType;
	}

	public void setAthleteType(Integer athleteType) {
		this.athleteType = athleteType;
	}

	/** False when the friend's account is not activated yet. */
	public Boolean isActive() {
		return active;
	}

	/** The remark, else the nickname, else the user name, else the phone number. */
	public String getDisplayName() {
		// Each candidate is skipped when null or empty; the result is "" rather than null when
		// nothing is set.
		if (!TextUtils.isEmpty(remark)) {
			return remark;
		}
		if (!TextUtils.isEmpty(nickname)) {
			return nickname;
		}
		if (!TextUtils.isEmpty(username)) {
			return username;
		}
		return phone == null ? "" : phone;
	}

	public String getDisplayHeadPortraits() {
		return headPortraits;
	}

	/** The second line of a contact row: the phone number, else the e-mail address. */
	public String getDiscriptionMessage() {
		if (!TextUtils.isEmpty(phone)) {
			return phone;
		}
		return email == null ? "" : email;
	}

	// ~ ------------------------------------------------------------ permissions

	/** A contact the server sent without "iscare" is not starred. */
	public Boolean isCare() {
		// Returns a non-null value: a null or false care gives false.
		return care != null && care;
	}

	public void setCare(Boolean care) {
		this.care = care;
	}

	public Boolean getAllowedit() {
		return allowedit;
	}

	public void setAllowedit(Boolean allowedit) {
		this.allowedit = allowedit;
	}

	public Boolean getAllowgauge() {
		return allowgauge;
	}

	public void setAllowgauge(Boolean allowgauge) {
		this.allowgauge = allowgauge;
	}

	public Boolean getAllowchat() {
		return allowchat;
	}

	public void setAllowchat(Boolean allowchat) {
		this.allowchat = allowchat;
	}

	public Boolean getAllowpush() {
		return allowpush;
	}

	public void setAllowpush(Boolean allowpush) {
		this.allowpush = allowpush;
	}

	/** 2 lets the friend view this account's records, 0 not. */
	public Integer getAllowViewType() {
		return allowViewType;
	}

	public void setAllowViewType(Integer allowViewType) {
		this.allowViewType = allowViewType;
	}

	public Boolean getAlloweditFM() {
		return alloweditFM;
	}

	public void setAlloweditFM(Boolean alloweditFM) {
		this.alloweditFM = alloweditFM;
	}

	public Boolean getAllowgaugeFM() {
		return allowgaugeFM;
	}

	public void setAllowgaugeFM(Boolean allowgaugeFM) {
		this.allowgaugeFM = allowgaugeFM;
	}

	public Boolean getAllowchatFM() {
		return allowchatFM;
	}

	public void setAllowchatFM(Boolean allowchatFM) {
		this.allowchatFM = allowchatFM;
	}

	public void setAllowpushFM(Boolean allowpushFM) {
		this.allowpushFM = allowpushFM;
	}

	public Integer getAllowViewTypeFM() {
		return allowViewTypeFM;
	}

	public void setAllowViewTypeFM(Integer allowViewTypeFM) {
		this.allowViewTypeFM = allowViewTypeFM;
	}

	public void setAllowPushTypeFM(Integer allowPushTypeFM) {
		this.allowPushTypeFM = allowPushTypeFM;
	}

	public Integer getSubsType() {
		return subsType;
	}

	public void setSubsType(Integer subsType) {
		this.subsType = subsType;
	}

	// ~ ------------------------------------------------------------ tags, exts, row state

	public void setTags(byte[] tags) {
		this.tags = tags;
		// Dropping the cache makes the next getTagsList parse the new bytes.
		this.tagsList = null;
	}

	/** The tags (contact groups) as a list, or null when there are none. */
	public List<String> getTagsList() {
		// Parses only when not cached and the bytes are non-empty: null or zero-length bytes give
		// null, while the bytes of "[]" give an empty list.
		if (tagsList == null && tags != null && tags.length > 0) {
			tagsList = new ArrayList<String>();
			try {
				JSONArray array = new JSONArray(new String(tags, UTF8));
				for (int i = 0; i < array.length(); i++) {
					tagsList.add(array.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Returns a copy, so callers that change the list do not change the cache.
		return tagsList == null ? null : new ArrayList<String>(tagsList);
	}

	/** The stored form of a tag list, as setTags takes it. */
	public static byte[] packList2Byte(List<String> list) {
		if (list == null) {
			return null;
		}
		// For example, a list of "a" and "b" becomes the UTF-8 bytes of ["a","b"]; an empty list
		// becomes the bytes of [].
		return new JSONArray(list).toString().getBytes(UTF8);
	}

	/** The body states that choose the person's rules (Account.getRuleState). */
	public void setRuleState(String ruleState) {
		this.exts = ruleState;
	}

	/** A body state from exts, or defValue when it is not set. */
	public boolean getExtsValue(ExtraBodyState state, boolean defValue) {
		if (TextUtils.isEmpty(exts)) {
			return defValue;
		}
		try {
			// For example, {"HighSugar":true} gives true; a missing or JSON-null key, or text that
			// is not a JSON object, gives defValue.
			JSONObject json = new JSONObject(exts);
			return json.isNull(state.name()) ? defValue : json.getBoolean(state.name());
		} catch (JSONException e) {
			return defValue;
		}
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

	public void attach(IChat group) {
		// Kept only in memory: the group is transient and is not written to a Parcel.
		this.attachedGroup = group;
	}

	/** A copy to edit before the server has taken the change (the tag list is copied too). */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies field references, so the account and strings are shared with the
		// original.
		ContactPerson copy = (ContactPerson) super.clone();
		// The tag bytes get their own array, so changing the copy's bytes leaves the original's
		// untouched.
		copy.tags = tags == null ? null : tags.clone();
		// The copy parses its own bytes on demand instead of sharing the original's cached list.
		copy.tagsList = null;
		return copy;
	}

	// ~ ------------------------------------------------------------ IChat

	/** Local: "0,&lt;local id&gt;". */
	@Override
	public String getIChatInterlocutorId() {
		// Built from the local id, so a contact not yet saved gives "0,null".
		return "0," + getId();
	}

	/** Server: the contactPersonID, which the message requests carry as the contact written to. */
	@Override
	public String getIChatInterlocutorIdServer() {
		// String.valueOf on a null Integer gives the text "null".
		return String.valueOf(contactPersonID);
	}

	@Override
	public String getIChatDisplayName() {
		return getDisplayName();
	}

	@Override
	public String getIChatHeadPortrait() {
		return getDisplayHeadPortraits();
	}

	// ~ ------------------------------------------------------------ from the server

	/**
	 * Reads the contacts of a list answer ({"root":[contact, ...]}) for account. Returns an empty
	 * list when the answer holds none.
	 */
	public static List<ContactPerson> createOrUpdateContactPersonList(JsonResponse response, Account account) {
		ArrayList<ContactPerson> list = new ArrayList<ContactPerson>();
		JSONObject json = response.getJsonObject();
		// A missing or JSON-null "root" gives an empty list, never null.
		if (json == null || !json.has("root") || json.isNull("root")) {
			return list;
		}
		try {
			JSONArray array = json.getJSONArray("root");
			for (int i = 0; i < array.length(); i++) {
				// Passing no instance makes each element a new contact that is not yet tied to a
				// stored row.
				ContactPerson cp = createOrUpdateContactPerson(array.getJSONObject(i), account, null);
				if (cp != null) {
					list.add(cp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Fills instance (a new contact when null) from one contact of the server. Keys that are absent
	 * leave the field as it was. The contact is marked as synchronized.
	 */
	public static ContactPerson createOrUpdateContactPerson(JSONObject json, Account account, ContactPerson instance) {
		// Passing an existing instance keeps its local id and any field the answer leaves out.
		ContactPerson cp = instance == null ? new ContactPerson() : instance;
		// The owner is set before the null check, so even a null json yields a contact of that
		// account.
		cp.setBelongAccount(account);
		if (json == null) {
			return cp;
		}
		try {
			// The id may come as a number or as text; a value that is not a whole number leaves
			// the old id.
			if (number(json, "syncid") != null)
				cp.contactPersonID = number(json, "syncid");
			if (has(json, "username"))
				cp.username = json.getString("username");
			if (has(json, "nickname"))
				cp.nickname = json.getString("nickname");
			if (has(json, "remark"))
				cp.remark = json.getString("remark");
			if (has(json, "phone"))
				cp.phone = json.getString("phone");
			if (has(json, "email"))
				cp.email = json.getString("email");
			if (has(json, "idcode"))
				cp.IDCard = json.getString("idcode");
			if (has(json, "location"))
				cp.location = json.getString("location");
			if (has(json, "imagefile"))
				cp.headPortraits = json.getString("imagefile");
			// True only when the text is exactly "男"; any other text sets false.
			if (has(json, "gender"))
				cp.gender = "男".equals(json.getString("gender"));
			if (has(json, "birthday"))
				cp.birthday = json.getString("birthday");
			if (number(json, "age") != null)
				cp.age = number(json, "age");
			if (has(json, "tall"))
				cp.height = json.getString("tall");
			if (has(json, "weight"))
				cp.weight = json.getString("weight");
			if (number(json, "athletetype") != null)
				cp.athleteType = number(json, "athletetype");
			if (has(json, "active"))
				cp.active = flag(json, "active");
			if (has(json, "iscare"))
				cp.care = flag(json, "iscare");
			if (has(json, "allowedit"))
				cp.allowedit = flag(json, "allowedit");
			if (has(json, "allowtest"))
				cp.allowgauge = flag(json, "allowtest");
			if (has(json, "allowchat"))
				cp.allowchat = flag(json, "allowchat");
			if (has(json, "allowpush"))
				cp.allowpush = flag(json, "allowpush");
			if (number(json, "allowview") != null)
				cp.allowViewType = number(json, "allowview");
			if (has(json, "allowedit_fm"))
				cp.alloweditFM = flag(json, "allowedit_fm");
			if (has(json, "allowtest_fm"))
				cp.allowgaugeFM = flag(json, "allowtest_fm");
			if (has(json, "allowchat_fm"))
				cp.allowchatFM = flag(json, "allowchat_fm");
			if (has(json, "allowpush_fm"))
				cp.allowpushFM = flag(json, "allowpush_fm");
			if (number(json, "allowview_fm") != null)
				cp.allowViewTypeFM = number(json, "allowview_fm");
			if (number(json, "substype") != null)
				cp.subsType = number(json, "substype");
			// The server sends tags as comma-separated text: "a,,b" becomes ["a","b"], and ""
			// becomes an empty list.
			if (has(json, "tags")) {
				List<String> tagList = new ArrayList<String>();
				for (String t : json.getString("tags").split(",")) {
					if (!TextUtils.isEmpty(t))
						tagList.add(t);
				}
				cp.setTags(packList2Byte(tagList));
			}
			// Any JSON value is kept as its text, so an object is stored as its JSON text.
			if (has(json, "exts"))
				cp.exts = json.get("exts").toString();
			// Reached only when no key failed; after a JSONException the fields read before it
			// keep their new values while the state flag stays as it was.
			cp.setStateFlag(STATE_SYNCHRONIZED);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cp;
	}

	private static boolean has(JSONObject json, String key) {
		// A key present with JSON null counts as absent, so it never overwrites a field with null.
		return json.has(key) && !json.isNull(key);
	}

	/** A whole number sent as a number or as text; null when absent or not a number. */
	private static Integer number(JSONObject json, String key) {
		if (!has(json, key)) {
			return null;
		}
		try {
			// getString turns a JSON number into text, so 12 and "12" both give 12, and " 7 "
			// gives 7 after trimming; 12.5 fails to parse and gives null.
			return Integer.valueOf(json.getString(key).trim());
		} catch (NumberFormatException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	/** A flag sent as true/false, 1/0 or "Y"/"N". */
	private static Boolean flag(JSONObject json, String key) throws JSONException {
		// Any other value is false: "yes", 2 and "" all give false, and a JSON boolean true
		// arrives as the text "true".
		String value = json.getString(key);
		return "true".equalsIgnoreCase(value) || "1".equals(value) || "Y".equalsIgnoreCase(value);
	}

	// ~ ------------------------------------------------------------ Parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each value must be read back in this same order by the Parcel constructor; adding a
		// field means adding it at the same place in both.
		dest.writeValue(getId());
		// An Account that is not Serializable is written as null, so the unpacked contact has no
		// owner.
		dest.writeSerializable(belongAccount instanceof java.io.Serializable ? (java.io.Serializable) belongAccount : null);
		dest.writeValue(contactPersonID);
		dest.writeString(username);
		dest.writeString(nickname);
		dest.writeString(remark);
		dest.writeString(phone);
		dest.writeString(email);
		dest.writeString(IDCard);
		dest.writeString(location);
		dest.writeString(headPortraits);
		dest.writeValue(gender);
		dest.writeString(birthday);
		dest.writeValue(age);
		dest.writeString(height);
		dest.writeString(weight);
		dest.writeValue(athleteType);
		dest.writeValue(active);
		dest.writeValue(care);
		dest.writeValue(allowedit);
		dest.writeValue(allowgauge);
		dest.writeValue(allowchat);
		dest.writeValue(allowpush);
		dest.writeValue(allowViewType);
		dest.writeValue(alloweditFM);
		dest.writeValue(allowgaugeFM);
		dest.writeValue(allowchatFM);
		dest.writeValue(allowpushFM);
		dest.writeValue(allowViewTypeFM);
		dest.writeValue(allowPushTypeFM);
		dest.writeValue(subsType);
		dest.writeByteArray(tags);
		dest.writeString(exts);
		// The state and action flags travel along; choosed, tagsList and attachedGroup are not
		// written.
		dest.writeValue(getStateFlag());
		dest.writeValue(getActionFlag());
		dest.writeString(tag);
	}

	protected ContactPerson(Parcel in) {
		// The class loader lets readValue rebuild the boxed Integer and Boolean values written
		// with writeValue.
		ClassLoader cl = getClass().getClassLoader();
		setId((Integer) in.readValue(cl));
		belongAccount = (Account) in.readSerializable();
		contactPersonID = (Integer) in.readValue(cl);
		username = in.readString();
		nickname = in.readString();
		remark = in.readString();
		phone = in.readString();
		email = in.readString();
		IDCard = in.readString();
		location = in.readString();
		headPortraits = in.readString();
		gender = (Boolean) in.readValue(cl);
		birthday = in.readString();
		age = (Integer) in.readValue(cl);
		height = in.readString();
		weight = in.readString();
		athleteType = (Integer) in.readValue(cl);
		active = (Boolean) in.readValue(cl);
		care = (Boolean) in.readValue(cl);
		allowedit = (Boolean) in.readValue(cl);
		allowgauge = (Boolean) in.readValue(cl);
		allowchat = (Boolean) in.readValue(cl);
		allowpush = (Boolean) in.readValue(cl);
		allowViewType = (Integer) in.readValue(cl);
		alloweditFM = (Boolean) in.readValue(cl);
		allowgaugeFM = (Boolean) in.readValue(cl);
		allowchatFM = (Boolean) in.readValue(cl);
		allowpushFM = (Boolean) in.readValue(cl);
		allowViewTypeFM = (Integer) in.readValue(cl);
		allowPushTypeFM = (Integer) in.readValue(cl);
		subsType = (Integer) in.readValue(cl);
		// Returns null when null was written, so a contact without tags stays without tags.
		tags = in.createByteArray();
		exts = in.readString();
		setStateFlag((Integer) in.readValue(cl));
		setActionFlag((Integer) in.readValue(cl));
		tag = in.readString();
	}

	/**
	 * Android uses this creator to rebuild contacts and arrays of contacts from a Parcel.
	 */
	public static final Creator<ContactPerson> CREATOR = new Creator<ContactPerson>() {
		@Override
		public ContactPerson createFromParcel(Parcel in) {
			return new ContactPerson(in);
		}

		@Override
		public ContactPerson[] newArray(int size) {
			return new ContactPerson[size];
		}
	};
}
