package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisValueClassifier;
import com.sellarel.framework.data.bean.Account;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One urine test of the analyser: the 11 item values of the strip (in the order of refShow) and
 * the state of each (1 normal, 2 abnormal), kept as JSON text in valueJson. It syncs as "ua" with
 * the values as "values".
 */
public class Urinalysis extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "ua";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** The items in the order the analyser sends them (and of the item pages). */
	public static final String[] refShow = { "PRO", "GLU", "KET", "SG", "LEU", "BLD", "BIL", "UBG", "PH", "VC", "NIT" };

	/** Item key to its name. */
	public static final Map<String, String> refMappingName = new HashMap<String, String>();

	/** Item key to its normal (reference) value. */
	public static final Map<String, String> refMappingValue = new HashMap<String, String>();

	private static final String[] NAMES = { "蛋白质", "葡萄糖", "酮体", "比重", "白细胞", "潜血", "胆红素", "尿胆原", "酸碱度",
			"维生素C", "亚硝酸盐" };

	private static final String[] SEMI_QUANT = { "-", "+1", "+2", "+3", "+4", "+5" };
	private static final String[] SG = { "1.000", "1.005", "1.010", "1.015", "1.020", "1.025", "1.030" };
	private static final String[] PH = { "5.0", "5.5", "6.0", "6.5", "7.0", "7.5", "8.0", "8.5", "9.0" };

	static {
		for (int i = 0; i < refShow.length; i++) {
			refMappingName.put(refShow[i], NAMES[i]);
			refMappingValue.put(refShow[i], "-");
		}
		refMappingValue.put("SG", "1.005-1.030");
		refMappingValue.put("PH", "5.0-8.0");
	}

	/** One item of a test, as the screens show it. */
	public static class FactorItem {
		/** The item key (PRO, ...). */
		public String key;
		/** "" for the semi-quantitative items (-, +1 ...), the key for the measured ones (SG, PH). */
		public String name;
		/** The item's name. */
		public String cname;
		public int value;
		/** The value as shown. */
		public String display;
		/** 1 normal, 2 abnormal. */
		public int state;
	}

	@DatabaseField(columnName = "valueJson", dataType = DataType.BYTE_ARRAY)
	private byte[] valueJson;

	public Urinalysis() {
		super();
		setTag(TAG);
	}

	/** The stored values and states (JSON text), as read from the table. */
	public void setValue(byte[] valueJson) {
		this.valueJson = valueJson;
	}

	/** Stores the item values with their states (both in the order of refShow). */
	public void setValueJson(int[] values, int[] states) {
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < refShow.length && i < values.length; i++) {
				JSONObject o = new JSONObject();
				o.put("value", values[i]);
				o.put("state", states != null && i < states.length ? states[i] : 1);
				array.put(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setValue(array.toString().getBytes(UTF8));
	}

	/** The item values, as the sync request uploads them. */
	public JSONArray getValueJSONArray() {
		JSONArray values = new JSONArray();
		for (FactorItem item : getShowItemList()) {
			values.put(item.value);
		}
		return values;
	}

	/** A new list of the items of this test in the order of refShow; empty without values. */
	public List<FactorItem> getShowItemList() {
		List<FactorItem> showItemList = new ArrayList<FactorItem>();
		if (valueJson != null) {
			try {
				JSONArray array = new JSONArray(new String(valueJson, UTF8));
				for (int i = 0; i < array.length() && i < refShow.length; i++) {
					JSONObject o = array.getJSONObject(i);
					showItemList.add(createItem(i, o.getInt("value"), o.optInt("state", 1)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return showItemList;
	}

	/** The abnormal items first, then the normal ones, each in the order of refShow. */
	public List<FactorItem> getShowAbnormalList() {
		List<FactorItem> result = new ArrayList<FactorItem>();
		for (FactorItem item : getShowItemList()) {
			if (item.state != 1) {
				result.add(item);
			}
		}
		for (FactorItem item : getShowItemList()) {
			if (item.state == 1) {
				result.add(item);
			}
		}
		return result;
	}

	private static FactorItem createItem(int index, int value, int state) {
		FactorItem item = new FactorItem();
		item.key = refShow[index];
		item.cname = NAMES[index];
		item.value = value;
		item.state = state;
		String[] labels = "SG".equals(item.key) ? SG : "PH".equals(item.key) ? PH : SEMI_QUANT;
		item.name = labels == SEMI_QUANT ? "" : item.key;
		item.display = labels[Math.max(0, Math.min(value, labels.length - 1))];
		return item;
	}

	/** The records of a sync reply (down or up array), for the account. */
	public static List<Urinalysis> createUrinalysisList(JSONArray array, Account account) {
		List<Urinalysis> list = new ArrayList<Urinalysis>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Urinalysis item = new Urinalysis();
				item.setBelongAccount(account);
				MeasureJson.read(json, item);
				JSONArray values = json.optJSONArray("values");
				if (values != null && values.length() >= refShow.length) {
					int[] v = new int[values.length()];
					for (int k = 0; k < v.length; k++) {
						v[k] = values.getInt(k);
					}
					item.setValueJson(v, UrinalysisValueClassifier.classify(v)[0]);
				}
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Levels 0 (not judged) and 1 (normal) are healthy. */
	@Override
	public boolean isHealthState() {
		return getAbnormal() == null || getAbnormal() <= 1;
	}

	@Override
	public void toMap(Map<String, String> measuredValuesMap) {
		for (FactorItem item : getShowItemList()) {
			measuredValuesMap.put(item.key, String.valueOf(item.value));
		}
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
