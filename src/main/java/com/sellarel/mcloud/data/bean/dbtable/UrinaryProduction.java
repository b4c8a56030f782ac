/*
 * Stores one hand-entered urine volume as a measurement row whose only own column is value1. It
 * also turns a server sync array into such rows for one account. MeasureJson.read fills the shared
 * measurement fields first; this class then reads value1 itself. The volume is left null when that
 * key is absent or JSON null.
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
 * One urine volume entered by hand (ml). It syncs as "up" with the volume in value1.
 */
public class UrinaryProduction extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	/**
	 * getMeasureName returns the same constant, so the sync tag and the measure name always agree.
	 */
	public static final String TAG = "up";

	public static final String FIELD_VALUE1 = "value1";

	/**
	 * One constant names both the column and the JSON key, so the table and the sync data share
	 * the name value1.
	 */
	@DatabaseField(columnName = FIELD_VALUE1)
	private Integer urinaryProduction;

	public UrinaryProduction() {
		super();
		setTag(TAG);
	}

	public Integer getUrinaryProduction() {
		return urinaryProduction;
	}

	public void setUrinaryProduction(Integer urinaryProduction) {
		this.urinaryProduction = urinaryProduction;
	}

	/** The records of a sync reply (down or up array), for the account. */
	public static List<UrinaryProduction> createUrinaryProductionList(JSONArray array, Account account) {
		List<UrinaryProduction> list = new ArrayList<UrinaryProduction>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				UrinaryProduction item = new UrinaryProduction();
				item.setBelongAccount(account);
				MeasureJson.read(json, item);
				if (json.has(FIELD_VALUE1) && !json.isNull(FIELD_VALUE1)) {
					item.setUrinaryProduction(json.getInt(FIELD_VALUE1));
				}
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public boolean isHealthState() {
		// An abnormal level of null, 0 or 1 counts as healthy; 2 or more does not.
		return getAbnormal() == null || getAbnormal() <= 1;
	}

	@Override
	public void toMap(Map<String, String> measuredValuesMap) {
		// With no volume set, String.valueOf puts the text "null" under value1.
		measuredValuesMap.put(FIELD_VALUE1, String.valueOf(urinaryProduction));
	}

	@Override
	public String getMeasureName() {
		return TAG;
	}

	@Override
	public List<Rule> getRulesCollects() {
		return null;
	}
}
