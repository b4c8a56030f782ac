package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.data.bean.Account;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A weighing: the weight (kg), how it was taken (weight measure type 1 scale, 2 by hand), the
 * scale's body-composition values with their grades (eight slots, in the order the body-fat
 * scales report them: fat %, muscle, water %, BMI, BMR, bone, visceral-fat grade, health index),
 * and the profile the values were computed for (sex, age, height). Values and profile are kept as
 * JSON (valueJson, profileJson). It syncs as "weight": weight in value1, the eight values in
 * values, the profile in profile.
 */
public class WeightEntity extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "weight";

	/** Slots of the value array. */
	public static final int FAT = 0;
	public static final int MUSCLE = 1;
	public static final int WATER = 2;
	public static final int BMI = 3;
	public static final int BMR = 4;
	public static final int BONE = 5;
	public static final int VISCERAL_FAT = 6;
	public static final int HEALTH_INDEX = 7;

	/** The standard BMI of boys and girls by age in years, 0-18 (18: adults). */
	public static final float[] manBMI = { 16.8f, 17.2f, 16.5f, 16.1f, 15.8f, 15.6f, 15.6f, 15.7f, 16.0f, 16.3f,
			16.7f, 17.2f, 17.8f, 18.4f, 19.0f, 19.6f, 20.1f, 20.6f, 22.0f };
	public static final float[] womanBMI = { 16.4f, 16.9f, 16.2f, 15.8f, 15.5f, 15.3f, 15.3f, 15.4f, 15.7f, 16.1f,
			16.6f, 17.2f, 17.9f, 18.5f, 19.1f, 19.6f, 20.0f, 20.3f, 21.0f };

	/** The names of the grades (1 low, 2 normal, 3-5 high) of each value. */
	public static final String[] stateBMI = { "偏瘦", "标准", "偏胖", "肥胖", "肥胖" };
	public static final String[] stateBodyFat = { "偏低", "标准", "偏高", "高", "高" };
	public static final String[] stateBodyWater = { "偏低", "标准", "偏高", "偏高", "偏高" };
	public static final String[] stateVFat = { "标准", "标准", "偏高", "高", "高" };
	public static final String[] stateMuContent = { "偏低", "标准", "优", "优", "优" };
	public static final String[] stateBoneContent = { "偏低", "标准", "偏高", "偏高", "偏高" };

	@DatabaseField(columnName = "weight")
	private Float weight;

	@DatabaseField(columnName = "weightMeasureType")
	private Integer weightMeasureType;

	@DatabaseField(columnName = "valueJson", dataType = DataType.BYTE_ARRAY)
	private byte[] valueJson;

	@DatabaseField(columnName = "profileJson", dataType = DataType.BYTE_ARRAY)
	private byte[] profileJson;

	private transient float[] values;

	private transient int[] levels;

	private transient JSONObject profile;

	/** One value of the scale as the screens show it. */
	public static class FactorItem implements Serializable {
		private static final long serialVersionUID = 1L;
		/** Key of the value ("fat", "muscle", ...). */
		public String name;
		/** Its shown name. */
		public String cname;
		public Float value;
		public String unit;
		/** Its grade. */
		public int state;
		/** The grade's name. */
		public String cstate;

		FactorItem(String name, String cname, float value, String unit, int state, String[] stateNames) {
			this.name = name;
			this.cname = cname;
			this.value = value;
			this.unit = unit;
			this.state = state;
			this.cstate = stateNames != null && state >= 1 && state <= stateNames.length ? stateNames[state - 1] : "";
		}
	}

	public WeightEntity() {
		super();
		setTag(TAG);
	}

	public Float getWeight() {
		return weight;
	}

	public void setWeight(Float weight) {
		this.weight = weight;
	}

	public Integer getWeightMeasureType() {
		return weightMeasureType;
	}

	public void setWeightMeasureType(Integer weightMeasureType) {
		this.weightMeasureType = weightMeasureType;
	}

	/** The eight values and their grades. */
	public void setValues(float[] values, int[] levels) {
		this.values = values;
		this.levels = levels;
	}

	/** The stored values (valueJson). */
	public void setValue(byte[] valueJson) {
		this.valueJson = valueJson;
		this.values = null;
		this.levels = null;
	}

	public void setProfileJson(byte[] profileJson) {
		this.profileJson = profileJson;
		this.profile = null;
	}

	/** The profile the values were computed for: sex, age, height (cm), age type, exact age. */
	public void setProfile(String gender, int age, float tall, int ageType, float exactAge) {
		profile = new JSONObject();
		try {
			profile.put("gender", gender);
			profile.put("age", age);
			profile.put("tall", tall);
			profile.put("agetype", ageType);
			profile.put("mage", exactAge);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The profile as JSON text, or null without one. */
	public String getProfile() {
		JSONObject p = profile();
		return p == null ? null : p.toString();
	}

	public String getGender() {
		JSONObject p = profile();
		return p == null ? null : p.optString("gender", null);
	}

	public int getAge() {
		JSONObject p = profile();
		return p == null ? 0 : p.optInt("age");
	}

	public float getTall() {
		JSONObject p = profile();
		return p == null ? 0 : (float) p.optDouble("tall", 0);
	}

	public void setGender(String gender) {
		putProfile("gender", gender);
	}

	public void setAge(int age) {
		putProfile("age", age);
	}

	public void setTall(float tall) {
		putProfile("tall", tall);
	}

	/** The exact age of the profile (months for infants), or -1 when none was stored. */
	public double getProfileX() {
		JSONObject p = profile();
		return p == null ? -1 : p.optDouble("mage", -1);
	}

	private void putProfile(String key, Object value) {
		try {
			if (profile() == null) {
				profile = new JSONObject();
			}
			profile.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The age type of the profile (0 adult, 2 infant in months, 3 child in years): which rules apply. */
	public int getRuleState() {
		JSONObject p = profile();
		return p == null ? 0 : p.optInt("agetype");
	}

	/** Writes the values and the profile into their stored form and marks the row for the DAO's flush; call before saving. */
	@Override
	public void invalidate() {
		super.invalidate();
		if (values != null) {
			try {
				JSONObject json = new JSONObject();
				json.put("values", toArray(values));
				JSONArray l = new JSONArray();
				if (levels != null) {
					for (int level : levels) {
						l.put(level);
					}
				}
				json.put("levels", l);
				valueJson = json.toString().getBytes("UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (profile != null) {
			try {
				profileJson = profile.toString().getBytes("UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private float[] values() {
		if (values == null && valueJson != null) {
			try {
				JSONObject json = new JSONObject(new String(valueJson, "UTF-8"));
				JSONArray v = json.optJSONArray("values");
				JSONArray l = json.optJSONArray("levels");
				values = new float[8];
				levels = new int[8];
				for (int i = 0; v != null && i < v.length() && i < 8; i++) {
					values[i] = (float) v.optDouble(i, 0);
				}
				for (int i = 0; l != null && i < l.length() && i < 8; i++) {
					levels[i] = l.optInt(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return values;
	}

	private int level(int slot) {
		values();
		return levels == null || slot >= levels.length ? 0 : levels[slot];
	}

	private float value(int slot) {
		float[] v = values();
		return v == null || slot >= v.length ? 0 : v[slot];
	}

	private JSONObject profile() {
		if (profile == null && profileJson != null) {
			try {
				profile = new JSONObject(new String(profileJson, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return profile;
	}

	private static JSONArray toArray(float[] v) throws JSONException {
		JSONArray a = new JSONArray();
		for (float f : v) {
			a.put((double) f);
		}
		return a;
	}

	/** The eight values as the sync request uploads them, or null without any. */
	public JSONArray getArrayValues() {
		float[] v = values();
		if (v == null) {
			return null;
		}
		try {
			return toArray(v);
		} catch (JSONException e) {
			return null;
		}
	}

	public Float getBMI() {
		return values() == null ? null : value(BMI);
	}

	public Float getBodyFat() {
		return values() == null ? null : value(FAT);
	}

	public Float getHealthIndex() {
		return values() == null ? null : value(HEALTH_INDEX);
	}

	/** Only the weight (and BMI) are known: no body-composition value. */
	public boolean isInfoAllNUll() {
		float[] v = values();
		if (v == null) {
			return true;
		}
		for (int i = 0; i < v.length; i++) {
			if (i != BMI && i != HEALTH_INDEX && v[i] > 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The values as the screens list them: BMI first, then body fat, muscle, water, visceral fat,
	 * bone and BMR.
	 */
	public List<FactorItem> getShowFactorItemList() {
		List<FactorItem> list = new ArrayList<FactorItem>();
		list.add(new FactorItem("bmi", "BMI", value(BMI), "", level(BMI), stateBMI));
		list.add(new FactorItem("fat", "体脂率", value(FAT), "%", level(FAT), stateBodyFat));
		list.add(new FactorItem("muscle", "肌肉量", value(MUSCLE), "kg", level(MUSCLE), stateMuContent));
		list.add(new FactorItem("water", "水分率", value(WATER), "%", level(WATER), stateBodyWater));
		list.add(new FactorItem("vfat", "内脏脂肪等级", value(VISCERAL_FAT), "", level(VISCERAL_FAT), stateVFat));
		list.add(new FactorItem("bone", "骨量", value(BONE), "kg", level(BONE), stateBoneContent));
		list.add(new FactorItem("bmr", "基础代谢", value(BMR), "kcal", level(BMR), null));
		return list;
	}

	/** The records of a sync reply (down or up array), for the account. */
	public static List<WeightEntity> createWeightEntityList(JSONArray array, Account account) {
		List<WeightEntity> list = new ArrayList<WeightEntity>();
		try {
			for (int i = 0; i < array.length(); i++) {
				WeightEntity item = new WeightEntity();
				item.setBelongAccount(account);
				list.add(parse(array.getJSONObject(i), item));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Fills the record from the server's JSON; absent keys keep their values. */
	public static WeightEntity parse(JSONObject json, WeightEntity item) throws JSONException {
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
			item.setWeight((float) json.getDouble("value1"));
		}
		JSONArray v = json.optJSONArray("values");
		if (v != null) {
			float[] values = new float[8];
			for (int i = 0; i < v.length() && i < 8; i++) {
				values[i] = (float) v.optDouble(i, 0);
			}
			item.setValues(values, new int[8]);
		}
		JSONObject p = json.optJSONObject("profile");
		if (p != null) {
			item.profile = p;
		}
		item.invalidate();
		item.setStateFlag(2);
		return item;
	}

	/** Levels 0 (not judged) and 2 (normal) are healthy. */
	@Override
	public boolean isHealthState() {
		return getAbnormal() == null || getAbnormal() == 0 || getAbnormal() == 2;
	}

	@Override
	public void toMap(Map<String, String> measuredValuesMap) {
		measuredValuesMap.put("value1", String.valueOf(weight));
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
