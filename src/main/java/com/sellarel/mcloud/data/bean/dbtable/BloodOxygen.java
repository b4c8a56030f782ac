/*
 * Holds one spot SpO2 and pulse-rate reading as a database row, with oxygen in the value1 column
 * and rate in value2, and moves it to and from the sync JSON. createBloodOxygenList makes one
 * record per array element, ties it to the account and fills it through parse. toJson writes the
 * same keys back for upload, leaving out recordid and uptime. The overrides give the base class
 * the record's health check, its values by key, its tag and its rules.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.data.bean.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A spot blood-oxygen measurement: SpO2 (%) and pulse rate (/min). It syncs as "oxy" with the
 * oxygen in value1 and the rate in value2.
 */
public class BloodOxygen extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "oxy";

	public static final String FIELD_VALUE1 = "value1";
	public static final String FIELD_VALUE2 = "value2";

	/**
	 * The column names double as the JSON keys in parse, toJson and toMap, so renaming one changes
	 * all three.
	 */
	@DatabaseField(columnName = FIELD_VALUE1)
	private Integer oxygen;

	@DatabaseField(columnName = FIELD_VALUE2)
	private Integer rate;

	public BloodOxygen() {
		super();
		setTag(TAG);
	}

	public Integer getOxygen() {
		return oxygen;
	}

	public void setOxygen(Integer oxygen) {
		this.oxygen = oxygen;
	}

	public Integer getRate() {
		return rate;
	}

	public void setRate(Integer rate) {
		this.rate = rate;
	}

	/**
	 * The records of a sync reply (down or up array), for the account.
	 */
	public static List<BloodOxygen> createBloodOxygenList(JSONArray array, Account account) {
		List<BloodOxygen> list = new ArrayList<BloodOxygen>();
		try {
			// A JSONException ends the loop: records parsed before it stay in the returned list,
			// and later elements are dropped.
			for (int i = 0; i < array.length(); i++) {
				BloodOxygen item = new BloodOxygen();
				item.setBelongAccount(account);
				list.add(parse(array.getJSONObject(i), item));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Fills the record from the server's JSON; absent keys keep their values. */
	public static BloodOxygen parse(JSONObject json, BloodOxygen item) throws JSONException {
		// Each key is read only when present and not JSON null, so {"value1":97,"value2":null}
		// sets oxygen to 97 and leaves rate as it was.
		if (json.has("recordid") && !json.isNull("recordid")) {
			item.setRecordID(json.getInt("recordid"));
		}
		if (json.has("measureuid") && !json.isNull("measureuid")) {
			item.setMeasureUID(json.getString("measureuid"));
		}
		if (json.has("source") && !json.isNull("source")) {
			item.setSource(json.getString("source"));
		}
		if (json.has("readme") && !json.isNull("readme")) {
			item.setReadme(json.getString("readme"));
		}
		if (json.has("x") && !json.isNull("x")) {
			item.setX(json.getDouble("x"));
		}
		if (json.has("y") && !json.isNull("y")) {
			item.setY(json.getDouble("y"));
		}
		if (json.has("z") && !json.isNull("z")) {
			item.setZ(json.getDouble("z"));
		}
		if (json.has("state") && !json.isNull("state")) {
			item.setAbnormal(json.getInt("state"));
		}
		if (json.has("uptime") && !json.isNull("uptime")) {
			item.setUptime(json.getLong("uptime"));
		}
		if (json.has(FIELD_VALUE1) && !json.isNull(FIELD_VALUE1)) {
			item.setOxygen(json.getInt(FIELD_VALUE1));
		}
		if (json.has(FIELD_VALUE2) && !json.isNull(FIELD_VALUE2)) {
			item.setRate(json.getInt(FIELD_VALUE2));
		}
		item.setStateFlag(2);
		return item;
	}

	/** The record as the sync request uploads it. */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("measureuid", getMeasureUID());
		json.put("source", getSource());
		json.put("readme", getReadme());
		json.put("x", getX());
		json.put("y", getY());
		json.put("z", getZ());
		// An unset abnormal level is sent as 0.
		json.put("state", getAbnormal() == null ? 0 : getAbnormal());
		// With org.json, putting a null value removes the key, so an unset oxygen or rate is left
		// out of the upload.
		json.put(FIELD_VALUE1, oxygen);
		json.put(FIELD_VALUE2, rate);
		return json;
	}

	/** Levels 0 (not judged) and 1 (normal) are healthy. */
	@Override
	public boolean isHealthState() {
		// For example, level 2 gives false, and null gives true.
		return getAbnormal() == null || getAbnormal() <= 1;
	}

	@Override
	public void toMap(Map<String, String> measuredValuesMap) {
		// A null Integer is stored as the text "null".
		measuredValuesMap.put(FIELD_VALUE1, String.valueOf(oxygen));
		measuredValuesMap.put(FIELD_VALUE2, String.valueOf(rate));
	}

	@Override
	public String getMeasureName() {
		return TAG;
	}

	@Override
	public List<Rule> getRulesCollects() {
		return findLibraryRules(null);
	}
}
