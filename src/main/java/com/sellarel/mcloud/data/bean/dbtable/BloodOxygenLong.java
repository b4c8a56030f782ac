package com.sellarel.mcloud.data.bean.dbtable;

import android.util.Base64;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.data.bean.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A long (overnight) blood-oxygen monitoring: one SpO2 (%) and one pulse-rate sample every
 * period seconds, one unsigned byte a sample (oxyl64, ratel64), with their averages. It syncs as
 * "oxyl": the samples base64 in value1 and value2, the averages in value1_avg and value2_avg, the
 * period in value_period.
 */
public class BloodOxygenLong extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "oxyl";

	@DatabaseField(columnName = "oxyl64", dataType = DataType.BYTE_ARRAY)
	private byte[] oxyl;

	@DatabaseField(columnName = "ratel64", dataType = DataType.BYTE_ARRAY)
	private byte[] ratel;

	@DatabaseField(columnName = "oxygenAverage")
	private Integer oxygenAverage;

	@DatabaseField(columnName = "rateAverage")
	private Integer rateAverage;

	/** Seconds between two samples. */
	@DatabaseField(columnName = "period")
	private Integer period;

	public BloodOxygenLong() {
		super();
		setTag(TAG);
	}

	public byte[] getOxyl() {
		return oxyl;
	}

	public void setOxyl(byte[] oxyl) {
		this.oxyl = oxyl;
	}

	public byte[] getRatel() {
		return ratel;
	}

	public void setRatel(byte[] ratel) {
		this.ratel = ratel;
	}

	public Integer getOxygenAverage() {
		return oxygenAverage;
	}

	public void setOxygenAverage(Integer oxygenAverage) {
		this.oxygenAverage = oxygenAverage;
	}

	public Integer getRateAverage() {
		return rateAverage;
	}

	public void setRateAverage(Integer rateAverage) {
		this.rateAverage = rateAverage;
	}

	public Integer getPeriodSec() {
		return period;
	}

	public void setPeriod(Integer period) {
		this.period = period;
	}

	/** The SpO2 samples in order. */
	public List<Integer> getOxygenLongList() {
		return toList(oxyl);
	}

	/** The pulse-rate samples in order. */
	public List<Integer> getRateLongList() {
		return toList(ratel);
	}

	/** The average SpO2. */
	public Integer getOxygen() {
		return oxygenAverage;
	}

	/** The average pulse rate. */
	public Integer getRate() {
		return rateAverage;
	}

	public int getOxygenMin() {
		return extreme(oxyl, false);
	}

	public int getOxygenMax() {
		return extreme(oxyl, true);
	}

	public int getRateMin() {
		return extreme(ratel, false);
	}

	public int getRateMax() {
		return extreme(ratel, true);
	}

	/**
	 * How long (milliseconds) the SpO2 stood between two values (both included): the samples in
	 * that band times the period.
	 */
	public long getDuration(double from, double to) {
		if (oxyl == null) {
			return 0;
		}
		long n = 0;
		for (byte b : oxyl) {
			int v = b & 0xff;
			if (v >= from && v <= to) {
				n++;
			}
		}
		return n * (period == null ? 0 : period) * 1000L;
	}

	/**
	 * The share (0-1) of the SpO2 samples from one value up to, not including, another: of the
	 * samples given, or of this record's when null. 0 without samples.
	 */
	public float getScopeRate(int from, int to, List<Integer> samples) {
		List<Integer> list = samples != null ? samples : getOxygenLongList();
		if (list.isEmpty()) {
			return 0f;
		}
		int n = 0;
		for (Integer v : list) {
			if (v != null && v >= from && v < to) {
				n++;
			}
		}
		return n / (float) list.size();
	}

	private static List<Integer> toList(byte[] samples) {
		List<Integer> list = new ArrayList<Integer>();
		if (samples != null) {
			for (byte b : samples) {
				list.add(b & 0xff);
			}
		}
		return list;
	}

	/** The highest or lowest sample above 0 (0 marks no reading), or 0 without any. */
	private static int extreme(byte[] samples, boolean max) {
		int best = 0;
		if (samples != null) {
			for (byte b : samples) {
				int v = b & 0xff;
				if (v > 0 && (best == 0 || (max ? v > best : v < best))) {
					best = v;
				}
			}
		}
		return best;
	}

	/** The records of a sync reply (down or up array), for the account. */
	public static List<BloodOxygenLong> createBloodOxygenList(JSONArray array, Account account) {
		List<BloodOxygenLong> list = new ArrayList<BloodOxygenLong>();
		try {
			for (int i = 0; i < array.length(); i++) {
				BloodOxygenLong item = new BloodOxygenLong();
				item.setBelongAccount(account);
				list.add(parse(array.getJSONObject(i), item));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Fills the record from the server's JSON; absent keys keep their values. */
	public static BloodOxygenLong parse(JSONObject json, BloodOxygenLong item) throws JSONException {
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
		if (json.has("state") && !json.isNull("state")) {
			item.setAbnormal(json.getInt("state"));
		}
		if (json.has("uptime") && !json.isNull("uptime")) {
			item.setUptime(json.getLong("uptime"));
		}
		if (json.has("value1") && !json.isNull("value1")) {
			item.setOxyl(Base64.decode(json.getString("value1"), Base64.DEFAULT));
		}
		if (json.has("value2") && !json.isNull("value2")) {
			item.setRatel(Base64.decode(json.getString("value2"), Base64.DEFAULT));
		}
		if (json.has("value1_avg") && !json.isNull("value1_avg")) {
			item.setOxygenAverage(json.getInt("value1_avg"));
		}
		if (json.has("value2_avg") && !json.isNull("value2_avg")) {
			item.setRateAverage(json.getInt("value2_avg"));
		}
		if (json.has("value_period") && !json.isNull("value_period")) {
			item.setPeriod(json.getInt("value_period"));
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
		measuredValuesMap.put("value1_avg", String.valueOf(oxygenAverage));
		measuredValuesMap.put("value2_avg", String.valueOf(rateAverage));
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
