package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.data.bean.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One body temperature (°C), from the ear thermometer, the basal thermometer or entered by hand,
 * with the part of the body it was taken at. It syncs as "et" with the temperature in value1 and
 * the part in value_type.
 */
public class EarTemperature extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "et";

	/** The argument that carries the part of the body (MeasureSection value) to the result page. */
	public static final String KEY_TEMPERATURE_MEASURE_SECTION = "key_temperature_measure_section";

	public static final String FIELD_VALUE1 = "value1";
	public static final String FIELD_VALUE_TYPE = "value_type";

	/** Where the temperature was taken; the values are those of the input page's type choice. */
	public enum MeasureSection {
		Ear(0), OralCavity(1), Armpit(2), Anus(3);

		private final int value;

		MeasureSection(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	@DatabaseField(columnName = FIELD_VALUE1)
	private Float temperature;

	@DatabaseField(columnName = FIELD_VALUE_TYPE)
	private int temperatureType;

	public EarTemperature() {
		super();
		setTag(TAG);
	}

	public Float getTemperature() {
		return temperature;
	}

	public void setTemperature(Float temperature) {
		this.temperature = temperature;
	}

	public int getTemperatureType() {
		return temperatureType;
	}

	public void setTemperatureType(int temperatureType) {
		this.temperatureType = temperatureType;
	}

	/** The temperature with one or two decimals (36.5, 36.52), or "" without one. */
	public String getTemperatureDisplay() {
		if (temperature == null) {
			return "";
		}
		String text = String.format(Locale.US, "%.2f", temperature);
		return text.endsWith("0") ? text.substring(0, text.length() - 1) : text;
	}

	/** The records of a sync reply (down or up array), for the account. */
	public static List<EarTemperature> createEarTemperatureList(JSONArray array, Account account) {
		List<EarTemperature> list = new ArrayList<EarTemperature>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				EarTemperature item = new EarTemperature();
				item.setBelongAccount(account);
				MeasureJson.read(json, item);
				if (json.has(FIELD_VALUE1) && !json.isNull(FIELD_VALUE1)) {
					item.setTemperature((float) json.getDouble(FIELD_VALUE1));
				}
				if (json.has(FIELD_VALUE_TYPE) && !json.isNull(FIELD_VALUE_TYPE)) {
					item.setTemperatureType(json.getInt(FIELD_VALUE_TYPE));
				}
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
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
		json.put(FIELD_VALUE1, temperature == null ? null : getTemperatureDisplay());
		json.put(FIELD_VALUE_TYPE, temperatureType);
		return json;
	}

	/** Levels 0 (not judged) and 2 (normal, as the modules' state pictures have it) are healthy. */
	@Override
	public boolean isHealthState() {
		return getAbnormal() == null || getAbnormal() == 0 || getAbnormal() == 2;
	}

	@Override
	public void toMap(Map<String, String> measuredValuesMap) {
		measuredValuesMap.put(FIELD_VALUE1, getTemperatureDisplay());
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
