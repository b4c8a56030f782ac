package com.sellarel.mcloud.data.bean.dbtable;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.IUpoadAttachment;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.FileUploadNames;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * A fetal heart measurement: the heart rates heard (hrArray) at their seconds from the start
 * (hrTimeArray), their average, the measuring time and the recording (wavAddress). The samples
 * are stored packed (packFetalList: one int per sample, the time in the upper and the rate in the
 * lower 16 bits). It syncs as "fh": value1 the packed samples gzip-compressed in Base64,
 * value1_avg the average, value_duration the seconds.
 */
public class FetalHeart extends BaseMeasureData implements IUpoadAttachment {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "fh";

	@DatabaseField(columnName = "avgFetal")
	private Integer avgFetal;

	@DatabaseField(columnName = "measure_duration")
	private Integer measureDuration;

	@DatabaseField(columnName = "start_time")
	private long recordBeginTime;

	@DatabaseField(columnName = "end_time")
	private long recordEndTime;

	@DatabaseField(columnName = "wav_address")
	private String wavAddress;

	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] data;

	private List<Integer> hrArray = new ArrayList<Integer>();
	private List<Integer> hrTimeArray = new ArrayList<Integer>();

	public FetalHeart() {
		super();
		setTag(TAG);
	}

	public Integer getAvgFetal() {
		return avgFetal;
	}

	public void setAvgFetal(Integer avgFetal) {
		this.avgFetal = avgFetal;
	}

	/** The average rate as shown ("--" when there is none). */
	public String getAvgFetalDisplay(Context context) {
		return avgFetal == null || avgFetal <= 0 ? context.getString(R.string.no_value) : String.valueOf(avgFetal);
	}

	/** A heart rate as shown ("--" for none). */
	public String getValueDislay(Context context, int rate) {
		return rate <= 0 ? context.getString(R.string.no_value) : String.valueOf(rate);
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

	/** Sets the end and the duration from the begin time, so set the begin first. */
	public void setRecordEndTime(long recordEndTime) {
		this.recordEndTime = recordEndTime;
		measureDuration = (int) ((recordEndTime - recordBeginTime) / 1000);
	}

	public String getWavAddress() {
		return wavAddress;
	}

	public void setWavAddress(String wavAddress) {
		this.wavAddress = wavAddress;
	}

	public byte[] getBytes() {
		return data;
	}

	public void setBytes(byte[] bytes) {
		this.data = bytes;
	}

	public List<Integer> getHrArray() {
		return hrArray;
	}

	public void setHrArray(List<Integer> hrArray) {
		this.hrArray = hrArray;
	}

	public List<Integer> getHrTimeArray() {
		return hrTimeArray;
	}

	public void setHrTimeArray(List<Integer> hrTimeArray) {
		this.hrTimeArray = hrTimeArray;
	}

	public Integer getRateMax() {
		Integer max = null;
		for (Integer rate : hrArray) {
			if (rate != null && rate > 0 && (max == null || rate > max)) {
				max = rate;
			}
		}
		return max;
	}

	public Integer getRateMin() {
		Integer min = null;
		for (Integer rate : hrArray) {
			if (rate != null && rate > 0 && (min == null || rate < min)) {
				min = rate;
			}
		}
		return min;
	}

	/** The samples as packed ints: (time << 16) | rate. */
	public List<Integer> getPackFetalHeartRate() {
		List<Integer> packed = new ArrayList<Integer>();
		int n = Math.min(hrArray.size(), hrTimeArray.size());
		for (int i = 0; i < n; i++) {
			packed.add((hrTimeArray.get(i) << 16) | (hrArray.get(i) & 0xFFFF));
		}
		return packed;
	}

	/** The samples as bytes: each (time << 16) | rate as four bytes, high byte first. */
	public static byte[] packFetalList(List<Integer> times, List<Integer> rates) {
		if (times == null || rates == null) {
			return new byte[0];
		}
		int n = Math.min(times.size(), rates.size());
		byte[] bytes = new byte[n * 4];
		for (int i = 0; i < n; i++) {
			int v = (times.get(i) << 16) | (rates.get(i) & 0xFFFF);
			bytes[i * 4] = (byte) (v >>> 24);
			bytes[i * 4 + 1] = (byte) (v >>> 16);
			bytes[i * 4 + 2] = (byte) (v >>> 8);
			bytes[i * 4 + 3] = (byte) v;
		}
		return bytes;
	}

	/** Reads the samples back from the stored bytes (the flag is not used: it always reads). */
	public void setForceParse(boolean forceParse) {
		unpack(data);
	}

	/** Stores the samples held as bytes, after they changed. */
	public void convertByte() {
		data = packFetalList(hrTimeArray, hrArray);
	}

	private void unpack(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return;
		}
		hrArray = new ArrayList<Integer>();
		hrTimeArray = new ArrayList<Integer>();
		for (int i = 0; i + 3 < bytes.length; i += 4) {
			int v = ((bytes[i] & 0xFF) << 24) | ((bytes[i + 1] & 0xFF) << 16) | ((bytes[i + 2] & 0xFF) << 8)
					| (bytes[i + 3] & 0xFF);
			hrTimeArray.add(v >>> 16);
			hrArray.add(v & 0xFFFF);
		}
	}

	private static byte[] decompress(byte[] zipped) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		}
		return out.toByteArray();
	}

	/** The records of a sync reply, for the account; a bad item ends the list. */
	public static List<FetalHeart> createFetalHeartList(JSONArray array, Account account) {
		List<FetalHeart> list = new ArrayList<FetalHeart>();
		try {
			for (int i = 0; i < array.length(); i++) {
				FetalHeart item = new FetalHeart();
				item.setBelongAccount(account);
				list.add(parse(array.getJSONObject(i), item));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static FetalHeart parse(JSONObject json, FetalHeart item) throws JSONException {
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
		if (json.has("value_duration") && !json.isNull("value_duration")) {
			item.setMeasureDuration(json.getInt("value_duration"));
		}
		if (json.has("value1") && !json.isNull("value1")) {
			try {
				item.setBytes(decompress(Base64.decode(json.getString("value1"), Base64.DEFAULT)));
				item.setForceParse(true);
			} catch (IOException | IllegalArgumentException e) {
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

	/**
	 * The recording's upload name ("fh-record-size.suffix"), or null while the file is missing or
	 * the record has no server record ID yet.
	 */
	@Override
	public String getUploadName() {
		if (TextUtils.isEmpty(getWavAddress()) || !new File(getWavAddress()).exists()) {
			FrameworkLog.logError(TAG, "文件不存在：" + getWavAddress());
			return null;
		}
		if (getRecordID() == null) {
			FrameworkLog.logError(TAG, "数据还未同步到云端");
			return null;
		}
		return FileUploadNames.buildUploadName(TAG, Long.valueOf(getRecordID()),
				new File(getWavAddress()).length(), FileUploadNames.fileSuffix(getWavAddress()));
	}
}
