package com.sellarel.framework.data.bean;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.network.JsonResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The signed-in user: credentials (phone or e-mail and the encoded password), the token the server
 * gave, and the profile.
 */
@DatabaseTable(tableName = "Account")
public class Account extends BaseDatabaseObject implements Cloneable, android.os.Parcelable {

	public static final String TAG = "Account";

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true, columnName = "id")
	private int id;
	@DatabaseField
	private String accessToken;
	@DatabaseField
	private String phone;
	@DatabaseField
	private String email;
	/** The bound phone number and e-mail address shown in the account's bound information. */
	@DatabaseField
	private String phone2;
	@DatabaseField
	private String email2;
	/** The encoded password. */
	@DatabaseField
	private String password;
	/** The password as typed, kept only until the account has signed in with its encoded form. */
	@DatabaseField
	private transient String deprecateUncodePw;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String headPortRait;
	@DatabaseField
	private Float tall;
	@DatabaseField
	private Float weight;
	@DatabaseField
	private String tag;
	@DatabaseField
	private Boolean male;
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date birthday;
	@DatabaseField
	private String location;
	@DatabaseField
	private String realName;
	@DatabaseField
	private String IDCard;
	@DatabaseField
	private String pushID;
	@DatabaseField
	private Integer flag;
	@DatabaseField
	private Double balance;
	@DatabaseField
	private Integer coupon;
	@DatabaseField
	private Integer athleteType;
	@DatabaseField
	private Boolean pacemaker;
	@DatabaseField
	private String medicationPush;
	@DatabaseField
	private String medicationClock;
	@DatabaseField
	private String extsJSON;
	/** The expected day of birth of a pregnant holder, yyyy-MM-dd. */
	@DatabaseField
	private String prebornday;

	public Account() {
	}

	/**
	 * A phone number or an e-mail address, and a password, are there.
	 */
	public boolean checkCredential() {
		return (!TextUtils.isEmpty(phone) || !TextUtils.isEmpty(email)) && !TextUtils.isEmpty(password);
	}

	/**
	 * Drops the typed password once the encoded one is what the account signs in with.
	 */
	public void invalidate() {
		if (!TextUtils.isEmpty(password)) {
			deprecateUncodePw = null;
		}
	}

	/**
	 * Takes over every field of the other account.
	 */
	public void cloneFrom(Account other) {
		id = other.id;
		accessToken = other.accessToken;
		phone = other.phone;
		email = other.email;
		phone2 = other.phone2;
		email2 = other.email2;
		password = other.password;
		deprecateUncodePw = other.deprecateUncodePw;
		nickname = other.nickname;
		headPortRait = other.headPortRait;
		tall = other.tall;
		weight = other.weight;
		tag = other.tag;
		male = other.male;
		birthday = other.birthday;
		location = other.location;
		realName = other.realName;
		IDCard = other.IDCard;
		pushID = other.pushID;
		flag = other.flag;
		balance = other.balance;
		coupon = other.coupon;
		athleteType = other.athleteType;
		pacemaker = other.pacemaker;
		medicationPush = other.medicationPush;
		medicationClock = other.medicationClock;
		extsJSON = other.extsJSON;
		prebornday = other.prebornday;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Takes the account fields that the server's answer holds into the account: id, access_token,
	 * nickname, phone, email, phone2, email2, image, tall, weight, gender ("男"/"女"), birthday (yyyy-MM-dd),
	 * location, realname, idcode, tag, balance, coupon, athletetype, pacemaker, exts (an object).
	 */
	public static Account updateAccount(JsonResponse response, Account account) {
		JSONObject data = response == null ? null : response.getData();
		if (data == null || account == null) {
			return account;
		}
		try {
			if (has(data, "id"))
				account.id = data.getInt("id");
			if (has(data, "access_token"))
				account.accessToken = data.getString("access_token");
			if (has(data, "nickname"))
				account.nickname = data.getString("nickname");
			if (has(data, "phone"))
				account.phone = data.getString("phone");
			if (has(data, "email"))
				account.email = data.getString("email");
			if (has(data, "phone2"))
				account.phone2 = data.getString("phone2");
			if (has(data, "email2"))
				account.email2 = data.getString("email2");
			if (has(data, "image"))
				account.headPortRait = data.getString("image");
			if (has(data, "tall"))
				account.tall = (float) data.getDouble("tall");
			if (has(data, "weight"))
				account.weight = (float) data.getDouble("weight");
			if (has(data, "gender"))
				account.male = "男".equals(data.getString("gender"));
			if (has(data, "birthday"))
				account.birthday = parseDay(data.getString("birthday"));
			if (has(data, "location"))
				account.location = data.getString("location");
			if (has(data, "realname"))
				account.realName = data.getString("realname");
			if (has(data, "idcode"))
				account.IDCard = data.getString("idcode");
			if (has(data, "tag"))
				account.tag = data.getString("tag");
			if (has(data, "balance"))
				account.balance = data.getDouble("balance");
			if (has(data, "coupon"))
				account.coupon = data.getInt("coupon");
			if (has(data, "athletetype"))
				account.athleteType = data.getInt("athletetype");
			if (has(data, "pacemaker"))
				account.pacemaker = data.getBoolean("pacemaker");
			if (has(data, "exts"))
				account.extsJSON = data.getJSONObject("exts").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return account;
	}

	/** Handed between screens as its serialized form (the fields Serializable keeps). */
	public static final Creator<Account> CREATOR = new Creator<Account>() {
		@Override
		public Account createFromParcel(android.os.Parcel in) {
			return (Account) in.readSerializable();
		}

		@Override
		public Account[] newArray(int size) {
			return new Account[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	/**
	 * A new account from the fields of the server's answer.
	 */
	public static Account createAccount(JsonResponse response) {
		return updateAccount(response, new Account());
	}

	public String getPrebornday() {
		return prebornday;
	}

	public void setPrebornday(String prebornday) {
		this.prebornday = prebornday;
	}

	private static boolean has(JSONObject json, String key) {
		return json.has(key) && !json.isNull(key);
	}

	private static Date parseDay(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The password as sent to the server: the hex MD5 of the typed one.
	 */
	public static String encodePassword(String plain) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(plain.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, hash));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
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

	public String getPhone2() {
		return phone2;
	}

	public String getEmail2() {
		return email2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public void setEmail2(String email2) {
		this.email2 = email2;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Takes the password as typed: keeps it and its encoded form.
	 */
	public void setPasswordUnEncoded(String plain) {
		this.deprecateUncodePw = plain;
		this.password = plain == null ? null : encodePassword(plain);
	}

	/**
	 * Takes a password that is already encoded.
	 */
	public void setPasswordEncode(String password) {
		this.password = password;
	}

	public String getDeprecateUncodePw() {
		return deprecateUncodePw;
	}

	public void setDeprecateUncodePw(String deprecateUncodePw) {
		this.deprecateUncodePw = deprecateUncodePw;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/** The nickname, else the real name, else the phone number (as a contact's name is shown). */
	public String getDisplayName() {
		if (!TextUtils.isEmpty(nickname)) {
			return nickname;
		}
		if (!TextUtils.isEmpty(realName)) {
			return realName;
		}
		return phone == null ? "" : phone;
	}

	public String getHeadPortRait() {
		return headPortRait;
	}

	public void setHeadPortRait(String headPortRait) {
		this.headPortRait = headPortRait;
	}

	public Float getTall() {
		return tall;
	}

	public void setTall(Float tall) {
		this.tall = tall;
	}

	public Float getWeight() {
		return weight;
	}

	public void setWeight(Float weight) {
		this.weight = weight;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Boolean isMale() {
		return male;
	}

	public void setMale(Boolean male) {
		this.male = male;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getIDCard() {
		return IDCard;
	}

	public void setIDCard(String IDCard) {
		this.IDCard = IDCard;
	}

	/**
	 * The ID card number with all but its first and last four characters hidden.
	 */
	public String getIDCardSecret() {
		if (IDCard == null || IDCard.length() <= 8) {
			return IDCard;
		}
		StringBuilder builder = new StringBuilder(IDCard.substring(0, 4));
		for (int i = 4; i < IDCard.length() - 4; i++) {
			builder.append('*');
		}
		return builder.append(IDCard.substring(IDCard.length() - 4)).toString();
	}

	public String getPushID() {
		return pushID;
	}

	public void setPushID(String pushID) {
		this.pushID = pushID;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public Double getBalance() {
		return balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	/**
	 * The balance in yuan with two decimals.
	 */
	public String getDisplayBalance() {
		return new DecimalFormat("0.00").format(balance == null ? 0d : balance);
	}

	public int getCoupon() {
		return coupon == null ? 0 : coupon;
	}

	public void setCoupon(Integer coupon) {
		this.coupon = coupon;
	}

	public Integer getAthleteType() {
		return athleteType;
	}

	public void setAthleteType(Integer athleteType) {
		this.athleteType = athleteType;
	}

	public boolean isPacemaker() {
		return pacemaker != null && pacemaker;
	}

	public void setPacemaker(Boolean pacemaker) {
		this.pacemaker = pacemaker;
	}

	public String getMedicationPush() {
		return medicationPush;
	}

	public void setMedicationPush(String medicationPush) {
		this.medicationPush = medicationPush;
	}

	public String getMedicationClock() {
		return medicationClock;
	}

	public void setMedicationClock(String medicationClock) {
		this.medicationClock = medicationClock;
	}

	/**
	 * The extra key-value pairs of the account; an empty object when there are none.
	 */
	public JSONObject getExtsJSON() {
		if (!TextUtils.isEmpty(extsJSON)) {
			try {
				return new JSONObject(extsJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new JSONObject();
	}

	/**
	 * Marks the account as monitoring with a device (its type, e.g. 6 for the ECG recorder); the
	 * mark is kept in the exts, which a profile update sends.
	 */
	public void startMonitor(int deviceType) {
		try {
			extsJSON = getExtsJSON().put("monitor", deviceType).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Ends the monitoring mark of this device type. */
	public void stopMonitor(int deviceType) {
		JSONObject exts = getExtsJSON();
		if (exts.optInt("monitor", -1) == deviceType) {
			exts.remove("monitor");
			extsJSON = exts.toString();
		}
	}

	/** The body states that choose the person's rules (the exts), as a contact keeps them. */
	public String getRuleState() {
		return extsJSON;
	}

	public void setExtsJSON(String extsJSON) {
		this.extsJSON = extsJSON;
	}
}
