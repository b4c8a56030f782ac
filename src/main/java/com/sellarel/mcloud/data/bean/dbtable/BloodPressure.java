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
 * A blood-pressure reading: systolic (high) and diastolic (low) pressure in mmHg, pulse rate, and
 * the kind of meter (value type 0 or 1, as BloodPressureTypeSelectActivity stores it). It syncs as
 * "bp" with high, low and rate in value1, value2 and value3.
 */
public class BloodPressure extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "bp";

	/** kPa per mmHg. */
	private static final float KPA_PER_MMHG = 0.1333224f;

	@DatabaseField(columnName = "value1")
	private Integer high;

	@DatabaseField(columnName = "value2")
	private Integer low;

	@DatabaseField(columnName = "value3")
	private Integer rate;

	@DatabaseField(columnName = "valueType")
	private Integer valueType;

	public BloodPressure() {
		super();
		setTag(TAG);
	}

	public Integer getHigh() {
		return high;
	}

	public void setHigh(Integer high) {
		this.high = high;
	}

	public Integer getLow() {
		return low;
	}

	public void setLow(Integer low) {
		this.low = low;
	}

	public Integer getRate() {
		return rate;
	}

	public void setRate(Integer rate) {
		this.rate = rate;
	}

	public Integer getValueType() {
		return valueType;
	}

	public void setValueType(Integer valueType) {
		this.valueType = valueType;
	}

	/** The systolic pressure in kPa, to one decimal. */
	public float getHighKPA() {
		return toKpa(high);
	}

	/** The diastolic pressure in kPa, to one decimal. */
	public float getLowKPA() {
		return toKpa(low);
	}

	/** The unit the pressure is shown in. */
	public String getPressureUnit(boolean kpa) {
		return kpa ? "kPa" : "mmHg";
	}

	private static float toKpa(Integer mmHg) {
		return mmHg == null ? 0f : Math.round(mmHg * KPA_PER_MMHG * 10f) / 10f;
	}

	/** The records of a sync reply (down or up array), for the account. */
	public static List<BloodPressure> createBloodPressureList(JSONArray array, Account account) {
		List<BloodPressure> list = new ArrayList<BloodPressure>();
		try {
			for (int i = 0; i < array.length(); i++) {
				BloodPressure item = new BloodPressure();
				item.setBelongAccount(account);
				list.add(parse(array.getJSONObject(i), item));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Fills the record from the server's JSON; absent keys keep their values. */
	public static BloodPressure parse(JSONObject json, BloodPressure item) throws JSONException {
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
		if (json.has("value1") && !json.isNull("value1")) {
			item.setHigh(json.getInt("value1"));
		}
		if (json.has("value2") && !json.isNull("value2")) {
			item.setLow(json.getInt("value2"));
		}
		if (json.has("value3") && !json.isNull("value3")) {
			item.setRate(json.getInt("value3"));
		}
		if (json.has("value_type") && !json.isNull("value_type")) {
			item.setValueType(json.getInt("value_type"));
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
		json.put("state", getAbnormal() == null ? 0 : getAbnormal());
		json.put("value1", high);
		json.put("value2", low);
		json.put("value3", rate);
		json.put("value_type", valueType);
		return json;
	}

	/** Levels 0 (not judged) and 1 (normal) are healthy. */
	@Override
	public boolean isHealthState() {
		return getAbnormal() == null || getAbnormal() <= 1;
	}

	@Override
	public void toMap(Map<String, String> measuredValuesMap) {
		measuredValuesMap.put("value1", String.valueOf(high));
		measuredValuesMap.put("value2", String.valueOf(low));
		measuredValuesMap.put("value3", String.valueOf(rate));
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
