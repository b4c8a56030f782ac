package com.sellarel.mcloud.data.bean.dbtable;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.cloud.archive.factor.CheckFactorManager;
import com.sellarel.framework.data.bean.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One check report of the account (sync type "check"): its kind (value_type, "CUSTOM" for the
 * user's own kinds), the date it was taken (value_date, yyyyMMddHHmmss), the hospital
 * (value_origin), a label, the photos (upload_file, comma-separated URLs) and the values of its
 * items ({@link CheckFactor}s kept as JSON).
 */
@DatabaseTable(tableName = "CheckListFactor")
public class CheckListFactor extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "value_type")
	private String valueType;

	@DatabaseField(columnName = "value_date")
	private String valueDate;

	@DatabaseField(columnName = "value_origin")
	private String valueOrigin;

	@DatabaseField(columnName = "item_label")
	private String itemLabel;

	@DatabaseField(columnName = "upload_file")
	private String uploadFile;

	@DatabaseField(columnName = "value_json", dataType = DataType.BYTE_ARRAY)
	private byte[] valueJson;

	/** The kinds of report and the items of each. */
	public static class CheckFactor implements Serializable {

		private static final long serialVersionUID = 1L;

		/** The key: the item code ("BLD") or, for a kind of report, its value type ("RT"). */
		public String name;
		/** The name shown. */
		public String cname;
		public String unit;
		public String value;
		/** The icon of a kind of report. */
		public Integer icon;

		public CheckFactor() {
		}

		public CheckFactor(String name, String cname) {
			this.name = name;
			this.cname = cname;
		}

		public String getId() {
			return name;
		}

		public String getType() {
			return name;
		}

		public String getCode() {
			return name;
		}

		public String getFactorKey() {
			return name;
		}

		public String getName() {
			return cname;
		}

		public String getTitle() {
			return cname;
		}

		public String getLabel() {
			return cname;
		}

		public Integer getIcon() {
			return icon;
		}
	}

	/** The reports the server sent for a sync, as rows of the account. */
	public static List<CheckListFactor> createCheckListFactorList(JSONArray array, Account account) {
		List<CheckListFactor> list = new ArrayList<CheckListFactor>();
		try {
			for (int i = 0; i < array.length(); i++) {
				CheckListFactor item = new CheckListFactor();
				item.setBelongAccount(account);
				list.add(parse(array.getJSONObject(i), item));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Fills the report from the server's JSON (the keys CheckListCache.toJson sends); absent keys keep their values. */
	private static CheckListFactor parse(JSONObject json, CheckListFactor item) throws JSONException {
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
		if (json.has("value_type") && !json.isNull("value_type")) {
			item.valueType = json.getString("value_type");
		}
		if (json.has("value_date") && !json.isNull("value_date")) {
			item.valueDate = json.getString("value_date");
		}
		if (json.has("value_origin") && !json.isNull("value_origin")) {
			item.valueOrigin = json.getString("value_origin");
		}
		if (json.has("item_label") && !json.isNull("item_label")) {
			item.itemLabel = json.getString("item_label");
		}
		if (json.has("upload_file") && !json.isNull("upload_file")) {
			item.uploadFile = json.getString("upload_file");
		} else if (json.has("value_file") && !json.isNull("value_file")) {
			item.uploadFile = json.getString("value_file");
		}
		if (json.has("values") && !json.isNull("values")) {
			item.valueJson = json.getString("values").getBytes();
		}
		item.setStateFlag(2);
		item.setActionFlag(1000);
		return item;
	}

	/** Keeps the items' values as the report's JSON. */
	public static void parseCheckList2Json(CheckListFactor factor, List<CheckFactor> checkFactors) {
		factor.valueJson = new Gson().toJson(checkFactors == null ? new ArrayList<CheckFactor>() : checkFactors).getBytes();
	}

	/** The items and their values; none when the report holds photos only. */
	public List<CheckFactor> getCheckItemList() {
		String json = getValueJson();
		if (TextUtils.isEmpty(json)) {
			return new ArrayList<CheckFactor>();
		}
		try {
			List<CheckFactor> items = new Gson().fromJson(json, new TypeToken<List<CheckFactor>>() {
			}.getType());
			return items == null ? new ArrayList<CheckFactor>() : items;
		} catch (RuntimeException e) {
			return new ArrayList<CheckFactor>();
		}
	}

	/** The photos' URLs. */
	public List<String> getFileImgUrls() {
		List<String> urls = new ArrayList<String>();
		if (TextUtils.isEmpty(uploadFile)) {
			return urls;
		}
		for (String url : Arrays.asList(uploadFile.split(","))) {
			if (!TextUtils.isEmpty(url.trim())) {
				urls.add(url.trim());
			}
		}
		return urls;
	}

	/** The name of the kind of report; the user's own label for a kind of their own. */
	public String getTypeName() {
		CheckFactor type = valueType == null ? null : CheckFactorManager.getInstance().getFactorMap().get(valueType);
		if (type != null && !TextUtils.equals(valueType, "CUSTOM")) {
			return type.cname;
		}
		return itemLabel;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getValueDate() {
		return valueDate;
	}

	public void setValueDate(String valueDate) {
		this.valueDate = valueDate;
	}

	public String getValueOrigin() {
		return valueOrigin;
	}

	public void setValueOrigin(String valueOrigin) {
		this.valueOrigin = valueOrigin;
	}

	public String getItemLabel() {
		return itemLabel;
	}

	public void setItemLabel(String itemLabel) {
		this.itemLabel = itemLabel;
	}

	public String getUploadFile() {
		return uploadFile;
	}

	public void setUploadFile(String uploadFile) {
		this.uploadFile = uploadFile;
	}

	public String getValueJson() {
		return valueJson == null ? null : new String(valueJson);
	}

	public void setValueJson(byte[] valueJson) {
		this.valueJson = valueJson;
	}

	@Override
	public boolean isHealthState() {
		return getAbnormal() == null || getAbnormal() == 0;
	}

	@Override
	public void toMap(Map<String, String> measuredValuesMap) {
		for (CheckFactor item : getCheckItemList()) {
			measuredValuesMap.put(item.name, item.value);
		}
	}

	@Override
	public String getMeasureName() {
		return "check";
	}

	/** No rules judge a check report. */
	@Override
	public List<Rule> getRulesCollects() {
		return new ArrayList<Rule>();
	}
}
