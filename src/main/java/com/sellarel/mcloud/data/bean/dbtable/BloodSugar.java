package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.sellarel.cloud.base.util.MealTimeHelper;
import com.sellarel.framework.data.bean.Account;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A blood-glucose reading in mmol/L (shown also in mg/dL, 1 mmol/L = 18 mg/dL) and the meal
 * period it was taken in (measure state 0-7, see MealTimeHelper). It syncs as "bs" with the value
 * in value1 and the period in value_period.
 */
public class BloodSugar extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "bs";

	/** mg/dL per mmol/L of glucose. */
	private static final float MG_PER_MMOL = 18f;

	@DatabaseField(columnName = "value1")
	private Float sugar;

	@DatabaseField(columnName = "measureState")
	private Integer measureState;

	public BloodSugar() {
		super();
		setTag(TAG);
	}

	public Float getSugar() {
		return sugar;
	}

	public void setSugar(Float sugar) {
		this.sugar = sugar;
	}

	/** Sets the reading from a value in mg/dL. */
	public void setSugerMg(Float mg) {
		this.sugar = mg == null ? null : mg / MG_PER_MMOL;
	}

	/** The reading in mmol/L with one decimal ("5.6"). */
	public String getSugarDisplay() {
		if (sugar == null) {
			return "0.0";
		}
		return new BigDecimal(sugar.toString()).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
	}

	/** No reading, or one outside the range a meter or an entry may give (0.6-33.8 mmol/L). */
	public boolean isExceptionValue() {
		return sugar == null || sugar < 0.6f || sugar > 33.8f;
	}

	/** The reading in mg/dL, whole ("101"). */
	public String getSugerMgDisplay() {
		if (sugar == null) {
			return "0";
		}
		return String.valueOf(Math.round(sugar * MG_PER_MMOL));
	}

	public Integer getMeasureState() {
		return measureState;
	}

	public void setMeasureState(Integer measureState) {
		this.measureState = measureState;
	}

	/** The name of the meal period (a string resource). */
	public int getMeasureStateDisplay() {
		return MealTimeHelper.getMealTimeResId(measureState == null ? 0 : measureState);
	}

	/** The records of a sync reply (down or up array), for the account. */
	public static List<BloodSugar> createBloodSugarList(JSONArray array, Account account) {
		List<BloodSugar> list = new ArrayList<BloodSugar>();
		try {
			for (int i = 0; i < array.length(); i++) {
				BloodSugar item = new BloodSugar();
				item.setBelongAccount(account);
				list.add(parse(array.getJSONObject(i), item));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Fills the record from the server's JSON; absent keys keep their values. */
	public static BloodSugar parse(JSONObject json, BloodSugar item) throws JSONException {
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
			item.setSugar((float) json.getDouble("value1"));
		}
		if (json.has("value_period") && !json.isNull("value_period")) {
			item.setMeasureState(json.getInt("value_period"));
		}
		item.setStateFlag(2);
		return item;
	}

	/** States 0 (not judged) and 4 (normal, BloodSugarEvaluator) are healthy. */
	@Override
	public boolean isHealthState() {
		return getAbnormal() == null || getAbnormal() == 0 || getAbnormal() == 4;
	}

	@Override
	public void toMap(Map<String, String> measuredValuesMap) {
		measuredValuesMap.put("value1", getSugarDisplay());
		measuredValuesMap.put("value_period", String.valueOf(measureState));
	}

	@Override
	public String getMeasureName() {
		return TAG;
	}

	@Override
	public List<Rule> getRulesCollects() {
		// while BloodSugarController grades a reading, its state is the time category the rules name
		return findLibraryRules(measureState);
	}
}
