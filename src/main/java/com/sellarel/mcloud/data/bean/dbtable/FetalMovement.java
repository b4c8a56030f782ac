package com.sellarel.mcloud.data.bean.dbtable;

import android.util.Base64;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.data.bean.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A fetal movement count: the seconds from the start at which a movement was felt (hmArray), the
 * taps made (hmClickCount), the hourly average and the counting time. The movements are stored
 * as bytes (four per movement). It syncs as "fm": value1 the bytes in Base64, value1_avg the
 * average, value2 the taps, value_duration the seconds.
 */
public class FetalMovement extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "fm";

	@DatabaseField(columnName = "avgFetal")
	private Integer avgFetal;

	@DatabaseField(columnName = "click_count")
	private int hmClickCount;

	@DatabaseField(columnName = "measure_duration")
	private Integer measureDuration;

	@DatabaseField(columnName = "start_time")
	private long recordBeginTime;

	@DatabaseField(columnName = "end_time")
	private long recordEndTime;

	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] data;

	private List<Integer> hmArray = new ArrayList<Integer>();

	public FetalMovement() {
		super();
		setTag(TAG);
	}

	public Integer getAvgFetal() {
		return avgFetal;
	}

	public void setAvgFetal(Integer avgFetal) {
		this.avgFetal = avgFetal;
	}

	public int getHmClickCount() {
		return hmClickCount;
	}

	public void setHmClickCount(int hmClickCount) {
		this.hmClickCount = hmClickCount;
	}

	/** The duration in seconds; without one, from the begin and end times (milliseconds). */
	public Integer getMeasureDuration() {
		if (measureDuration == null) {
			measureDuration = (int) ((recordEndTime - recordBeginTime) / 1000);
		}
		return measureDuration;
	}

	public void setMeasureDuration(Integer measureDuration) {
		this.measureDuration = measureDuration;
	}

	public long getRecordBeginTime() {
		return recordBeginTime;
	}

	public void setRecordBeginTime(long recordBeginTime) {
		this.recordBeginTime = recordBeginTime;
	}

	public long getRecordEndTime() {
		return recordEndTime;
	}

	/** Sets the end and the duration from the begin time, so set the begin first. */
	public void setRecordEndTime(long recordEndTime) {
		this.recordEndTime = recordEndTime;
		measureDuration = (int) ((recordEndTime - recordBeginTime) / 1000);
	}

	/** The movements; a row read from the table has them as bytes only, and they are read from those. */
	public List<Integer> getHmArray() {
		if (hmArray.isEmpty()) {
			setForceParse(true);
		}
		return hmArray;
	}

	public void setHmArray(List<Integer> hmArray) {
		this.hmArray = hmArray;
	}

	public void setBytes(byte[] bytes) {
		this.data = bytes;
	}

	/** Each value as four bytes, high byte first. */
	public static byte[] convertIntegerList2ByteArray(List<Integer> values) {
		byte[] bytes = new byte[values.size() * 4];
		for (int i = 0; i < values.size(); i++) {
			int v = values.get(i);
			bytes[i * 4] = (byte) (v >>> 24);
			bytes[i * 4 + 1] = (byte) (v >>> 16);
			bytes[i * 4 + 2] = (byte) (v >>> 8);
			bytes[i * 4 + 3] = (byte) v;
		}
		return bytes;
	}

	/** Reads the movements back from the stored bytes (the flag is not used: it always reads). */
	public void setForceParse(boolean forceParse) {
		if (data == null || data.length == 0) {
			return;
		}
		hmArray = new ArrayList<Integer>();
		for (int i = 0; i + 3 < data.length; i += 4) {
			hmArray.add(((data[i] & 0xFF) << 24) | ((data[i + 1] & 0xFF) << 16) | ((data[i + 2] & 0xFF) << 8)
					| (data[i + 3] & 0xFF));
		}
	}

	/** Stores the movements held as bytes, after they changed. */
	public void convertByte() {
		data = convertIntegerList2ByteArray(hmArray);
	}

	/** The records of a sync reply, for the account; a bad item ends the list. */
	public static List<FetalMovement> createFetalMovementList(JSONArray array, Account account) {
		List<FetalMovement> list = new ArrayList<FetalMovement>();
		try {
			for (int i = 0; i < array.length(); i++) {
				FetalMovement item = new FetalMovement();
				item.setBelongAccount(account);
				list.add(parse(array.getJSONObject(i), item));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static FetalMovement parse(JSONObject json, FetalMovement item) throws JSONException {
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
		if (json.has("uptime") && !json.isNull("uptime")) {
			item.setUptime(json.getLong("uptime"));
		}
		if (json.has("value1_avg") && !json.isNull("value1_avg")) {
			item.setAvgFetal(json.getInt("value1_avg"));
		}
		if (json.has("value2") && !json.isNull("value2")) {
			item.setHmClickCount(json.getInt("value2"));
		}
		if (json.has("value_duration") && !json.isNull("value_duration")) {
			item.setMeasureDuration(json.getInt("value_duration"));
		}
		if (json.has("value1") && !json.isNull("value1")) {
			try {
				item.setBytes(Base64.decode(json.getString("value1"), Base64.DEFAULT));
				item.setForceParse(true);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		item.setStateFlag(2);
		return item;
	}

	/** Levels 0 (not judged) and 1 (normal) are healthy. */
	@Override
	public boolean isHealthState() {
		return getAbnormal() == null || getAbnormal() <= 1;
	}

	@Override
	public void toMap(Map<String, String> measuredValuesMap) {
		measuredValuesMap.put("value1", String.valueOf(avgFetal));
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
