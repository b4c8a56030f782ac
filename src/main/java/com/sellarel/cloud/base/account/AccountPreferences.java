/*
 * Keeps per-account settings as key/value pairs through the PreferenceStore base, in a store whose
 * name joins the package name with an account id. Most setters follow one pattern: readAll() loads
 * the whole map, one or more entries are put into it, and write() or commit() saves the map back.
 * Getters read single keys through the base's typed helpers, each with its own default. An account
 * given through setAccount picks the store; without one, the proxy's current account is used.
 */
package com.sellarel.cloud.base.account;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sellarel.CloudApplication;
import com.sellarel.cloud.measure.extraneal.model.ExtranealRecipe;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.QAHealth;
import com.sellarel.mcloud.preference.PreferenceStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号相关的配置存储
 */
public class AccountPreferences extends PreferenceStore {

	/**
	 * Created lazily by the synchronized getInstance and dropped by clearInstance, so the next
	 * getInstance call builds a fresh object.
	 */
	protected static AccountPreferences instance;
	/**
	 * When null, getConfigKey falls back to AccountProxy's current account each time a store name
	 * is needed.
	 */
	private Account account = null;

	private AccountPreferences() {

	}

	public synchronized static AccountPreferences getInstance() {
		if (instance == null) {
			instance = new AccountPreferences();
		}
		return instance;
	}

	/**
	 * 释放单例实例
	 */
	public void clearInstance() {
		// Dropping the singleton also drops any account given to setAccount, so the next instance
		// starts with account null.
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * 提供配置所属账号对象，如果不提供，框架会根据当前的账号对象来进行readAll和write操作。
	 */
	public void setAccount(Account account) {
		this.account = account;
	}

	@Override
	protected String getConfigKey() {
		StringBuilder builder = new StringBuilder();
		builder.append(getContext().getPackageName());
		builder.append("_account.configuration.");
		// Example: an account with id 12 gives the package name followed by
		// "_account.configuration.12". When there is neither an explicit nor a current account,
		// IllegalArgumentException is thrown.
		if (account == null) {
			Account current = AccountProxy.getInstance().getCurrentAccount();
			if (current == null) {
				throw new IllegalArgumentException("account is null");
			}
			builder.append(current.getId());
		} else {
			builder.append(account.getId());
		}
		return builder.toString();
	}

	@Override
	protected Context getContext() {
		return CloudApplication.getInstance().getApplicationContext();
	}

	/**
	 * 保存健康档案的键值对
	 */
	public void putHealthProfiles(List<QAHealth> healths) {
		if (healths != null) {
			// Entries are merged into the existing map, so keys not named in the list keep their
			// values, and a repeated profile key keeps the last value in the list.
			HashMap<String, Object> datas = readAll();
			for (QAHealth health : healths) {
				datas.put(health.getProfileidKey(), health.getProfileidValue());
			}
			write(datas);
		}
	}

	/**
	 * 将Account中的Exts键值对存储进AccountPreferences
	 */
	public void putExts(Account account) {
		JSONObject extsJSON = account.getExtsJSON();
		HashMap<String, Object> datas = readAll();
		// Ext values overwrite stored keys of the same name. manage_scheme is set to "--" only
		// when the account has at least one ext and no manage_scheme key is stored yet. A
		// JSONException stops the copy partway, but the map is still written below.
		if (extsJSON.length() > 0) {
			Iterator<String> it = extsJSON.keys();
			try {
				while (it.hasNext()) {
					String key = it.next();
					datas.put(key, extsJSON.get(key));
				}
				if (!datas.containsKey("manage_scheme")) {
					datas.put("manage_scheme", "--");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		write(datas);

	}

	private static final String SHOW_INFO_DIALOG = "showInfoDialog";

	public boolean isShowInfoDialog() {
		return getBoolean(SHOW_INFO_DIALOG, true);
	}

	public void setShowInfoDialog(boolean isShow) {
		HashMap<String, Object> datas = readAll();
		datas.put(SHOW_INFO_DIALOG, isShow);
		write(datas);
	}

	public void resetInfoDialog() {
		HashMap<String, Object> datas = readAll();
		datas.put(SHOW_INFO_DIALOG, true);
		// Saved through commit() rather than write(), as clearExtranealPrescription also does.
		commit(datas);
	}

	private static final String PRE_FILL_IN_QUESTIONNAIRE = "pre_fill_in_questionnaire";

	public void setPreFillQuestionnaire(int depth) {
		HashMap<String, Object> datas = readAll();
		datas.put(PRE_FILL_IN_QUESTIONNAIRE, depth);
		write(datas);
	}

	private static final String ACCOUNT_FLAG = "account_flag";

	public void setAccountFlag(int flag) {
		HashMap<String, Object> datas = readAll();
		datas.put(ACCOUNT_FLAG, flag);
		write(datas);
	}

	private static final String CHECKED_INSPECT = "checked_inspect";

	public void setCheckedInspects(List<String> inspects) {
		HashMap<String, Object> datas = readAll();
		// Each entry is followed by ';', so [a, b] is stored as "a;b;" and an empty list is stored
		// as an empty string.
		StringBuilder b = new StringBuilder("");
		for (String inspect : inspects) {
			b.append(inspect);
			b.append(";");
		}
		datas.put(CHECKED_INSPECT, b.toString());
		write(datas);
	}

	public List<String> getCheckedInspects() {
		String checkeds = getString(CHECKED_INSPECT, "");
		List<String> inspects = new ArrayList<String>();
		if (!TextUtils.isEmpty(checkeds)) {
			// A stored value with no ';' gives an empty list. split drops the trailing empty
			// piece, so "a;b;" reads back as [a, b].
			if (checkeds.contains(";")) {
				for (String inspect : checkeds.split(";")) {
					inspects.add(inspect);
				}
			}
		}
		return inspects;
	}

	public int getAccountFlag() {
		// Returns 5 when no flag has been stored.
		return getInt(ACCOUNT_FLAG, 5);
	}

	private static final String SICK_DIABETES = "sick_diabetes";

	public boolean isSickDiabetes(boolean def) {
		// The stored value is lower-cased and compared with "y", so "Y" counts as true and any
		// other value, such as "n" or "yes", counts as false. def only picks the fallback used
		// when the key is missing.
		return TextUtils.equals("y", getString(SICK_DIABETES, def ? "y" : "n").toLowerCase(Locale.CHINA));
	}

	/** 血压计循环播放 */
	private static final String BPAUTOPLAY = "account_flag_bp_autoplay";

	public void setBpAutoPlay(boolean b) {
		HashMap<String, Object> datas = readAll();
		datas.put(BPAUTOPLAY, b);
		write(datas);
	}

	/** 血压计循环播放 */
	public boolean isBpAutoPlay(boolean def) {
		return getBoolean(BPAUTOPLAY, def);
	}

	private static final String PERFECT_VERSION = "account_flag_perfect_version";

	/**
	 * 保存的版本标记小于 1 时返回 true
	 */
	public boolean isPerfectVersionUnset() {
		// A missing key reads as 1, which gives ver_target 0 and so false. Only a stored value of
		// 0 or less gives true.
		int ver_target = 1 > getInt(PERFECT_VERSION, 1) ? 1 : 0;
		return ver_target > 0;
	}

	private static final String CLOCK_PRIMARY_ID = "clock_primary_id";

	public void setClockPrimaryId(int clockId) {
		HashMap<String, Object> datas = readAll();
		datas.put(CLOCK_PRIMARY_ID, clockId);
		write(datas);
	}

	public int getClockPrimaryId() {
		return getInt(CLOCK_PRIMARY_ID, -1);
	}

	private static final String KEY_TAG_VERSION = "KEY_TAG_VERSION";

	public void setTagVersion(String v) {
		// Writes a map that holds only this key, without first reading the existing entries as the
		// other setters do.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(KEY_TAG_VERSION, v);
		write(map);
	}

	public String getTagVersion() {
		// Returns the string "-1" when no tag version is stored.
		return getString(KEY_TAG_VERSION, "-1");
	}

	// 透析处方保存
	private static final String Extraneal_Prescription = "extraneal_prescription";
	private static final String Extraneal_Prescription_TIME = "extraneal_prescription_time";

	public void setExtranealPrescription(ExtranealRecipe pre) {
		Gson gson = new Gson();

		HashMap<String, Object> extPrescription = readAll();
		// The recipe is saved as a Gson JSON string, together with the save time in epoch
		// milliseconds.
		extPrescription.put(Extraneal_Prescription, gson.toJson(pre));
		extPrescription.put(Extraneal_Prescription_TIME, new Date().getTime());
		write(extPrescription);
	}

	public ExtranealRecipe getExtranealPrescription() {
		Gson gson = new Gson();
		String temp = getString(Extraneal_Prescription, "");
		// An unset or cleared entry is the empty string, and Gson parses empty input to null, so
		// null comes back in that case too.
		if (temp != null) {
			return gson.fromJson(temp, ExtranealRecipe.class);
		}
		return null;
	}

	public long getExtranealPrescriptionTime() {
		// 0 when unset.
		long result = getValue(Extraneal_Prescription_TIME, 0l);
		return result;
	}

	public void clearExtranealPrescription() {
		HashMap<String, Object> extPrescription = readAll();
		// Puts both keys back to their unset values, so the recipe reads as null and the time
		// reads as 0.
		extPrescription.put(Extraneal_Prescription, "");
		extPrescription.put(Extraneal_Prescription_TIME, 0l);
		commit(extPrescription);
	}

	/**
	 * 保存key所对应的long型数据
	 */
	public void putLong(String key, Long obj) {
		HashMap<String, Object> datas = readAll();
		datas.put(key, obj);
		write(datas);
	}

	/**
	 * 返回key所对应的long型数据，不存在对应key则返回-1
	 */
	public Long getLong(String key) {
		return getValue(key, -1l);
	}

	public String getManageScheme() {
		// Returns the value putExts copied from the account's exts, or "--" when nothing is
		// stored.
		return getString("manage_scheme", "--");
	}
}
