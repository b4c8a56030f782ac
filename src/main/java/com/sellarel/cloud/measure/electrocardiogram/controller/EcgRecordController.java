/*
 * Connects ECG records to an in-memory record cache, the device measurement controller and server
 * upload tasks. Device messages enter through handleMessage and are routed by message type,
 * command and payload class into EcgRecordCache. A device-started record is first reported through
 * uploadMachineRecord, and parseUploadResult stores the server record id. Later, uploadReport and
 * segment uploads rely on that id. startSegmentAt and handleMessage share curSegmentId and
 * pendingBytes to choose which 30000-unit segment is built and uploaded. Synchronization uploads
 * pending segments in the background, and refreshStatistics rebuilds the month-grouped lists in
 * the model.
 */
package com.sellarel.cloud.measure.electrocardiogram.controller;

import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.base.task.ProfileUpdateTask;
import com.sellarel.cloud.base.task.SixFieldRequestTask;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgSegmentCache;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordCache;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.dbtable.Rule;
import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.data.bean.java.MachineState;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.data.bean.java.VRG;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.rule.RuleManager;
import com.sellarel.mcloud.rx.EmptySubscriber;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The generic arguments bind the base controller to Record items, RangeValue paging keys and the
 * RecordCache model that createModel supplies.
 */
public class EcgRecordController extends CacheController<Record, RangeValue, RecordCache> {
	public static final String TAG = EcgRecordController.class.getName();

	/**
	 * This field is read once when the controller is built, while getEcgCache calls getInstance on
	 * each use.
	 */
	private EcgRecordCache ecgCache = EcgRecordCache.getInstance();
	/**
	 * Only uploadPendingSegments uses this instance, to load a segment with its wave bytes; saves
	 * elsewhere build a new EcgSegmentCache.
	 */
	private EcgSegmentCache segmentCache = new EcgSegmentCache();
	private EcgMeasureController machineController = EcgMeasureController.getInstance();

	/**
	 * startSegmentAt sets this, and handleMessage sets it to -1 after dispatching a segment
	 * upload. It starts at 0 by Java default, so command 1284 before any startSegmentAt builds
	 * segment 0.
	 */
	private short curSegmentId;
	/**
	 * Handed to createSegment together with curSegmentId and cleared after each dispatched segment
	 * upload.
	 */
	private byte[] pendingBytes;

	/**
	 * Preparing a measurement means saving it, so the rule check, flags and flush in saveRecord
	 * all happen here.
	 */
	@Override
	protected Record prepareMeasure(Record record) {
		return saveRecord(record);
	}

	@Override
	protected PagingItem createPagingItem(BasePagingContent item) {
		return toPagingKey((Record) item);
	}

	@Override
	protected RecordCache createModel() {
		return createRecordCache();
	}

    /**
     * The varargs must have at least two elements; index 1 is an optional report version and must
     * be an Integer when present.
     */
    @Override
    protected ListRequestTask<Record> createRequestTask(Object... objects) {
        Integer reportVersion = null;

        if (objects[1] != null) {
            reportVersion = (Integer) objects[1];
        }

        // With no account the token stays null and the task is still built, unlike getAccessToken,
        // which requires an account.
        Account account = AccountProxy.getInstance().getCurrentAccount();
        String accessToken = null;
        if (account != null) {
            accessToken = account.getAccessToken();
        }
        String added = null;
        // Flag 1001 is what parseUploadResult and changeRecordUpState give records without a
        // duration, and 1201 is what deleteRecord gives server-known records, so those rows are
        // packed here for the sync.
        added = getModel().getSourcePacked(1001);

        String deleted = null;
        deleted = getModel().getSourcePacked(1201);

        Integer specifyPersonIds = null;

        // Runs on the io scheduler and returns at once, so pending segments upload alongside, not
        // before, the sync task.
        uploadPendingSegments();

        return new SynchronizationCacheTask<Record>(null, accessToken, this, "ecg", added, deleted, specifyPersonIds, 0, reportVersion);
    }

	protected RecordCache createRecordCache() {
		return new RecordCache();
	}
	/**
	 * After base handling, both the model and the ECG cache are switched to the new account so
	 * later reads and uploads use its data.
	 */
	@Override
	protected void onAccountChanged(Account newAccount) {
		super.onAccountChanged(newAccount);
		getModel().setAccountAttached(newAccount);
		getEcgCache().attachAccount(newAccount);
	}
	public EcgRecordCache getEcgCache() {
		return EcgRecordCache.getInstance();
	}

	/**
	 * Records are paged by their measure time, so the paging key for any record is built from that
	 * value alone.
	 */
	protected RangeValue toPagingKey(Record item) {
		return new RangeValue(item.getMeasureTime());
	}

	/**
	 * 读取指定measureUID的record数据
	 *
	 * @param measureUID
	 */
	public Record readRecord(String measureUID) {
		// Reads from the model's storage, unlike getEcgCache().getRecord; the segment uploads try
		// the cache first and fall back to this.
		return getModel().read(measureUID);
	}

	/**
	 * Requires a logged-in account, since the current account is dereferenced without a check.
	 */
	public String getAccessToken() {
		return AccountProxy.getInstance().getCurrentAccount().getAccessToken();

	}
	/**
	 * A proxy contact person takes priority; with none set, the current account id is used as the
	 * contact person id.
	 */
	private int getContactPersonId() {
		int contactPersonId;
		ContactPerson person = getModel().getProxyPerson();
		if (person != null) {
			contactPersonId = person.getContactPersonID();
		} else {
			contactPersonId = AccountProxy.getInstance().getCurrentAccount().getId();
		}
		return contactPersonId;
	}

	public boolean hasCachedData() {
		return ecgCache.needUpload();
	}

	/**
	 * Sends a one-element array with the measure UID and the device record id as text. For
	 * example, deviceRecordId 7 gives readme "7". If JSON building throws, the task is never run
	 * and the listener is not called.
	 */
	public void uploadFirstReport(Record record, String deviceId, final TaskListener listener) {
		int contactPersonId = getContactPersonId();
		Log.v(TAG, "cloud ecgFirstUploadReport");
		final String measureUID = record.getMeasureUID();
		String accessToken = getAccessToken();
		JSONObject jo = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			jo.put("measureuid", measureUID);
			jo.put("readme",
					record.deviceRecordId + "");
			array.put(jo);
			ProfileUpdateTask task = new ProfileUpdateTask(accessToken,
					"ecg", array.toString(), contactPersonId, 0L,
					1);
			Log.v(TAG, "cloud ecgFirstUploadReport" + array.toString());
			if (listener != null) {
				task.setListener(listener);
			} else {
				task.setListener(listener);
			}
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Requires the record to be present in the ECG cache under its measure UID. The cached copy
	 * decides duration and record id, while the passed record supplies the event list and
	 * heart-rate thumbnail.
	 */
	public void uploadReport(final Record record, String deviceId, final TaskListener listener) {
		if (record == null) {
			return;
		}
		final ContactPerson person = getModel().getProxyPerson();
		int contactPersonId;
		if (person != null) {
			contactPersonId = person.getContactPersonID();
		} else {
			contactPersonId = AccountProxy.getInstance().getCurrentAccount().getId();
		}
		String measureUID = record.getMeasureUID();
		final Record cached = getEcgCache().getRecord(measureUID);
		if (cached == null) {
			Log.v(TAG, "uploadReport post error Record");
			return;
		}
		String accessToken = getAccessToken();
		byte[] event = record.getEventList();
		byte[] wave = record.getHeartRateThumbnail();
		// Null byte arrays become empty ones so Base64 encoding yields empty strings instead of
		// failing.
		if (event == null) {
			event = new byte[0];
		}
		if (wave == null) {
			wave = new byte[0];
		}
		JSONArray jray = new JSONArray();
		JSONObject jo = new JSONObject();
		try {
			jo.put("measureuid", measureUID);
			// When the cached record has a positive duration, only the duration is sent. Otherwise
			// the thumbnail and events are sent Base64-encoded as value1 and value2.
			if (cached.getDuration() > 0) {
				jo.put("value_duration", cached.getDuration());
			} else {
				// Base64.DEFAULT inserts line breaks in long output, so the JSON strings may
				// contain newlines.
				String value1 = Base64.encodeToString(wave, Base64.DEFAULT);
				String value2 = Base64.encodeToString(event, Base64.DEFAULT);
				jo.put("value1", value1);
				jo.put("value2", value2);
			}
			jray.put(jo);
			Log.v(TAG, "zeg uploadReport post Record duration"
					+ cached.getDuration() + "hr.length=" + wave.length);
			ProfileUpdateTask task = new ProfileUpdateTask(accessToken,
					"ecg", jray.toString(),
					contactPersonId, 0L, 1);
			task.setListener(new TaskListener() {
				@Override
				public void onPostExecute(int retcode, TaskResult result) {
					super.onPostExecute(retcode, result);
					// If the cached record already has a server id, only a zero error code updates
					// its flags. Otherwise the response is parsed to obtain the id, and exceptions
					// from either path are caught here.
					try {
						if (cached.getRecordID() != null
								&& cached.getRecordID() > 0) {
							if (result != null && result.getErrorCode() == 0) {
								changeRecordUpState(cached);
							}
						} else {
							parseUploadResult(result);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			task.execute();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Blocking variant meant for background threads. It returns null when the segment, its record,
	 * the record's server id or a wave of at most 45000 bytes is missing, so a segment is only
	 * sent after the first report has given its record an id.
	 */
	public TaskResult uploadSegmentSync(EcgSegment segment) {
		if (segment == null) {
			return null;
		}
		String accessToken = getAccessToken();
		// The in-memory cache is tried first and storage second, so segments of older records can
		// still be uploaded.
		Record record = getEcgCache().getRecord(segment.getEcgMeasureUID());
		if (record == null) {
			record = readRecord(segment.getEcgMeasureUID());
			if (record == null) {
				Log.v(TAG, "uploadSegment post error Record");
				return null;
			}
		}
		Integer recordId = record.getRecordID();
		if (recordId == null) {
			Log.v(TAG, "recordId is null , not upload");
			return null;
		}
		String measureUID = record.getMeasureUID();
		int segmentId = segment.getSegmentId();
		byte[] wave = segment.getEcgBytes();
		if (wave == null || wave.length > 45 * 1000) {
			return null;
		}
		// The body has the form {"segments":[{"note"?, "segmentid", "event", "wave"}]}, with the
		// note present only when the segment has one.
		JSONObject jray = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			String wavestr = Base64.encodeToString(wave, Base64.DEFAULT);
			String evenstr = Base64.encodeToString(segment.getEventBytes(), Base64.DEFAULT);
			if (segment.getNote() != null) {
				// Base64 output is ASCII, so building a String from the encoded bytes gives the
				// same text as encodeToString.
				json.put("note", new String(Base64.encode(segment.getNote(),Base64.DEFAULT)));
			}
			json.put("segmentid", segmentId);
			json.put("event", evenstr);
			json.put("wave", wavestr);
			array.put(json);
			jray.put("segments", array);
			Log.i(TAG, "evtLen =" + evenstr.length() + ", waveLen =" + wavestr.length());
			// The segment id is sent both as a text path field and inside the JSON body.
			return UrlFormatter
					.getInstance()
					.sixFieldRequest(accessToken, "put-segment", measureUID, recordId,
							segmentId + "", jray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same checks and body as uploadSegmentSync, but it runs a task and reports through the
	 * listener. On any early return the listener is never called, so callers cannot count on a
	 * callback.
	 */
	public void uploadSegmentAsync(final EcgSegment segment, String deviceId, final TaskListener listener) {
		if (segment == null) {
			return;
		}
		String accessToken = getAccessToken();
		Record record = getEcgCache().getRecord(segment.getEcgMeasureUID());
		if (record == null) {
			record = readRecord(segment.getEcgMeasureUID());
			if (record == null) {
				Log.v(TAG, "uploadSegment post error Record");
				return;
			}
		}
		Integer recordId = record.getRecordID();
		if (recordId == null) {
			Log.v(TAG, "recordId is null , not upload");
			return;
		}
		String measureUID = record.getMeasureUID();
		int segmentId = segment.getSegmentId();
		byte[] wave = segment.getEcgBytes();
		if (wave == null || wave.length > 45 * 1000) {
			return;
		}
		JSONObject jray = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			String wavestr = Base64.encodeToString(wave, Base64.DEFAULT);
			String evenstr = Base64.encodeToString(segment.getEventBytes(), Base64.DEFAULT);
			if (segment.getNote() != null) {
				json.put("note",new String(Base64.encode(segment.getNote(),Base64.DEFAULT)));
			}
			json.put("segmentid", segmentId);
			json.put("event", evenstr);
			json.put("wave", wavestr);
			array.put(json);
			jray.put("segments", array);
			Log.i(TAG, "evtLen =" + evenstr.length() + ", waveLen ="
					+ wavestr.length());
			SixFieldRequestTask task = new SixFieldRequestTask(accessToken,
					"put-segment", measureUID, recordId, segmentId + "",
					jray.toString());
			task.setListener(listener);
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests one stored segment by UID, server record id and segment id, with no body; the
	 * result reaches only the listener.
	 */
	public void fetchSegment(String measureUID, Integer recordId, String segmentId, TaskListener listener) {
		String accessToken = getAccessToken();
		SixFieldRequestTask task = new SixFieldRequestTask(accessToken,
				"get-segment", measureUID, recordId, segmentId, null);
		task.setListener(listener);
		task.execute();
	}

	/**
	 * 获取第一条数据的时间
	 */
	public Long getFirstMeasureTime() {
		// The value is treated as seconds, since getFirstMonth multiplies it by 1000 before use.
		return getModel().readFristMeasureTime();
	}
	/**
	 * 读取指定年份的按月统计数据
	 *
	 * @param year
	 */
	public List<HashMap<String, String>> readStatListByYear(Integer year) {
		return getModel().readStatListByYear(year);
	}

	/**
	 * 获得指定毫秒时间对应年份的第一条数据对应的月份
	 *
	 * @param currmillis
	 */
	private Integer getFirstMonth(long currmillis) {
		Calendar curCalendar = Calendar.getInstance();
		curCalendar.setTimeInMillis(currmillis);

		Calendar firstDataCalendar = Calendar.getInstance();
		// Each call to getFirstMeasureTime reads the model again, so this method queries it three
		// times.
		if(getFirstMeasureTime() == null){
			return null;

		}
		firstDataCalendar.setTimeInMillis(getFirstMeasureTime().longValue() * 1000);
		Log.d(EcgRecordController.class.getSimpleName(), "first time:" + DateUtils.formatDateTime(getFirstMeasureTime() * 1000));

		// 查询的是当前年份
		if (firstDataCalendar.get(Calendar.YEAR) == curCalendar.get(Calendar.YEAR)) {
			return firstDataCalendar.get(Calendar.MONTH) + 1;
		} else {
			return 1;
		}
	}

	/**
	 * 查找指定毫秒时间的统计数据
	 *
	 * @param millis
	 */
	public void refreshStatistics(long millis) {

		getModel().clearChildData();
		getModel().clearGroupData();

		Calendar curCalendar = Calendar.getInstance(); // 取当前时间
		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.setTimeInMillis(millis);

		int currYear = tempCalendar.get(Calendar.YEAR);
		int currMonth = tempCalendar.get(Calendar.MONTH) + 1;
		// A null first month means no data at all, so the lists stay empty.
		Integer firstMonth = getFirstMonth(millis);
		if (firstMonth != null) {

			List<HashMap<String, String>> list = readStatListByYear(currYear);
			if (list != null && list.size() > 0) {

				// For the current year the walk stops at the month of millis. For example, June
				// with first data in March gives groups for 6, 5, 4 and 3.
				int endMonth = currMonth;
				// For a past year every month down to the first is shown, starting from December.
				if (curCalendar.get(Calendar.YEAR) > currYear) {
					// 往年从12月开始
					endMonth = 12;
				}

				for (int i = endMonth; i >= firstMonth; i--) {
					addMonthStatistic(list, currYear, i);
					loadMonthChildData(i, currYear);
				}

			}
		}
		notifyChanged();
	}

	public List<Record> readMonthlyRecords(Integer year, Integer month) {
		return getModel().readMonthlyAllData(year, month);
	}

	/**
	 * 加载子模块的记录数据
	 *
	 * @param month
	 * @param year
	 */
	private void loadMonthChildData(int month, int year) {

		List<Record> list = readMonthlyRecords(year, month);
		getModel().addChildDataItem(list);

	}

	/**
	 * 生成指定月份的统计数据并加入分组数据
	 *
	 * @param list
	 * @param year
	 * @param month
	 */
	private void addMonthStatistic(List<HashMap<String, String>> list,int year, int month) {

		MeasureStatistical parent = new MeasureStatistical();
		parent.setMeasureMonth(DateUtils.formatMonth(month));
		parent.setMeasureMonthStart(DateUtils.getMonthStart(year + "-" + month));
		parent.setMeasureMonthEnd(DateUtils.getMonthEnd(year + "-" + month));
		// The double reversal of the index walks rows from first to last, so if several rows carry
		// the same month the last one wins.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (Integer.valueOf(list.get(list.size() - 1 - i).get("month")) == month) {
				parent.setMeasureSumTimes(list.get(list.size() - 1 - i).get("all_count"));
				parent.setMeasureExceptionTimes(list.get(list.size() - 1 - i).get("exception_count"));
			}
		}
		getModel().addGroupDataItem(parent);

	}

	/**
	 * 返回统计数据
	 */
	public List<MeasureStatistical> getGroupList() {
		return getModel().getGroupData();
	}

	/**
	 * 返回子数据
	 */
	public List<List<Record>> getChildList() {
		return getModel().getChildData();
	}

	/**
	 * 上传之后写到数据库
	 */
	private Record parseUploadResult(TaskResult result) throws JSONException {
		JsonResponse response = (JsonResponse) result;
		JSONObject jo = response.getJsonObject();
		if (jo != null) {
			if (jo.has("up")) {
				ContactPerson person = getModel().getProxyPerson();
				List<Record> uploadRecords = Record.createRecordList(response.getJsonObject().getJSONArray("up"), getAccount());
				Record uploadRecord = uploadRecords.get(0);

				// The local row is reloaded by measure UID, and the method returns null when it
				// was never stored.
				Record record = getModel().read(uploadRecord.getMeasureUID());
				if (record == null) {
					return null;
				}
				// A record without a duration gets flag 1001 and state 1, so the next
				// createRequestTask packs it as added. A record with a duration is marked 1000 and
				// 2.
				if (record.getDuration() <= 0) {
					record.setActionFlag(1001);
					record.setStateFlag(1);
				} else {
					record.setActionFlag(1000);
					record.setStateFlag(2);
				}
				record.invalidate();
				record.setRecordID(uploadRecords.get(0).getRecordID());
				record.setBelongContactPerson(person);
				record.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
				Log.v(TAG,"zsg record saveRecordId count="+record.getSegmentEventTimes());
				// After the flush the row is read back, and that stored copy is what gets cached
				// and returned.
				getModel().flush(record);
				Record temp = getModel().read(record.getMeasureUID());
				ecgCache.cacheRecord(temp);
				return temp;
			}
		}
		return null;
	}

	/**
	 * Uses the same flag rule as parseUploadResult. The stored row's id and segment counters are
	 * copied in so the flush overwrites that row without losing counts gathered locally.
	 */
	private void changeRecordUpState(Record record) {
		Record stored = getModel().read(record.getMeasureUID());
		if (record.getDuration() <= 0) {
			record.setActionFlag(1001);
			record.setStateFlag(1);
		} else {
			record.setActionFlag(1000);
			record.setStateFlag(2);
		}
		if(stored != null){
			record.setId(stored.getId());
			record.setSegmentEventTimes(stored.getSegmentEventTimes());
			record.setSegWarningTimes(stored.getSegWarningTimes());
			record.setSegmentFeelTimes(stored.getSegmentFeelTimes());
		}
		Log.v(TAG,"zsg record changeRecordUpState count="+record.getSegmentEventTimes()+"origin = "+ (stored != null ? stored.getSegmentEventTimes() : null));
		record.invalidate();
		getModel().flush(record);
		Record flushed = getModel().read(record.getMeasureUID()) ;
		Log.v(TAG,"zsg record changeRecordUpState count="+flushed.getSegmentEventTimes()+"origin = "+ (stored != null ? stored.getSegmentEventTimes() : null));
	}

	/**
	 * 首次上传设备记录
	 *
	 * @param record
	 */
	private void uploadMachineRecord(Record record) {
		uploadFirstReport(record, EcgRecordCache.deviceId, new TaskListener() {
			@Override
			public void onPostExecute(int retcode, TaskResult result) {
				super.onPostExecute(retcode, result);
				try {
					Record r = parseUploadResult(result);
					if (r != null && r.getId() != null) {
						PropertyCenter pc = PropertyCenter.getInstance();
						pc.firePropertyChange("property_refresh_my_modules",null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 当前缓存中的片段是否完整
	 *
	 * @param segmentIdx
	 */
	public boolean isSegmentReady(int segmentIdx) {
		return ecgCache.splitSegmentAt(segmentIdx);
	}

	public EcgSegment getSegment(short index) {
		return ecgCache.getSegment(index);
	}

	public short getCurSegmentId() {
		return curSegmentId;
	}

	/**
	 * Positions are split into 30000-unit segments. For example, pos 75000 gives segStart 60000
	 * and segment id 2. The id is a short, so pos must stay below 32768 × 30000.
	 */
	public void startSegmentAt(int pos) {

		int segStart = pos - (pos % 30000);
		curSegmentId = (short) (pos / 30000);

		// When the state code is not 3, the segment start is queried at once.
		boolean running = machineController.getStateCode() == 3;
		if (!running) { // 脱机查询
			machineController.queryDetail(58, segStart);
		} else {
			long millis = System.currentTimeMillis();
			// This measures the time elapsed since the record started, minus segStart. For
			// example, 50000 elapsed against segStart 60000 gives -10000, and the query is delayed
			// 10000 until that point is reached.
			int measuredPos = (int) (millis - ecgCache.recordStartTime
					- segStart);
			if (measuredPos > 0) {
				machineController.queryDetail(58,
						segStart);
			} else {
				machineController.queryDetailDelayed(
						58, segStart, -measuredPos);
			}

		}
	}

	/**
	 * 停止片段查询
	 */
	public void stopSegment() {
		machineController.cancelQuery(58);
	}

	/**
	 * arg1 packs a command in the low word and an index in the high word. A what of 515 is handled
	 * by command, other messages by the class of obj, and the 514 check below runs independently
	 * of both.
	 */
	public void handleMessage(Message msg) {
		int command = EcgMeasureController.getLowWord(msg.arg1);
		int index = EcgMeasureController.getHighWord(msg.arg1);

		Object value = msg.obj;
		final int type = msg.what;
		// Command 1282 refreshes the current record in the cache and reports it. Command 1284
		// uploads the segment chosen by startSegmentAt.
		if (type == 515) {
			switch (command) {
				case 1282:
					Record record = ecgCache.getCurrentRecord();
					if (record != null) {
						ecgCache.updateRecord(record.getMeasureUID());
						uploadReport(record, EcgRecordCache.deviceId, null);
					}
					break;
				case 1284:
					Log.v(TAG, "zeg mCurSegmentId =" + curSegmentId);
					if ((curSegmentId >= 0)) {
						// After the upload is dispatched, curSegmentId is reset to -1, so a
						// repeated 1284 does nothing until startSegmentAt runs again.
						final EcgSegment segment = ecgCache.createSegment(
								curSegmentId, pendingBytes);
						uploadSegmentAsync(segment,
								EcgRecordCache.deviceId, new TaskListener() {
									@Override
									public void onPostExecute(int i,
															  TaskResult taskResult) {
										super.onPostExecute(i, taskResult);
										if (taskResult == null) {
											return;
										}
										// On success the segment is saved with state 2. In verbose
										// mode a toast shows its time, id × 30000 plus the record
										// start time.
										if (taskResult.getErrorCode() == 0) {
											segment.setStateFlag(2);
											segment.invalidate();
											new EcgSegmentCache()
													.saveSegment(segment);
											if (FrameworkFlags.verboseMode) {
												long segmentTime = segment
														.getSegmentId() * 30000 + ecgCache.recordStartTime;
												Log.v(TAG, "zeg evt disply"
														+ segment.getSegmentId());
												ToastUtil
														.show(CloudApplication.getInstance(),
																"片段上传成功"
																		+ TimeUtil
																		.formatTimeOfDay(segmentTime));
											}
										} else if (FrameworkFlags.verboseMode) {
											ToastUtil.show(CloudApplication.getInstance(), "片段上传失败"
													+ "+"
													+ taskResult.getErrorMessage());
										}
										// For any non-null result, the wave bytes are replaced by
										// a single byte to drop the data from memory.
										segment.setEcgSegments(new byte[1]);
									}
								});
						curSegmentId = -1;
						pendingBytes = null;
					}

					break;
				default:
					break;
			}
		} else if (value instanceof MachineState) {
			// Machine state is ignored unless holter mode is on. When it is on, a newly started
			// record gets its first report.
			if (!EcgMeasureController.isHolterEnabled()) {
				return;
			}
			Record record = ecgCache.startRecord((MachineState) value);
			if (record != null) {
				uploadMachineRecord(record);
			}
		} else if (value instanceof VRG) {
			// When the cache reports that the machine started, the current record is reported;
			// uploadReport returns quietly if that record is null.
			boolean machineStart = ecgCache.onVrgReceived((VRG) value);
			if (machineStart) {
				Record record = ecgCache.getCurrentRecord();
				uploadReport(record, EcgRecordCache.deviceId, null);
			}
		} else if (value instanceof Record[]) {
			ecgCache.addRecords((Record[]) value);
		} else if (value instanceof HeartRate[]) {
			Record record = ecgCache.getCurrentRecord();
			if (record == null) {
				return;
			}
			// Batches are dropped when the high-word index differs from the current record's
			// device record id, so data from another device record is not mixed in.
			if (record.deviceRecordId != index) {
				return;
			}
			ecgCache.addHeartRates((HeartRate[]) value);
		} else if (value instanceof Event[]) {
			Record record = ecgCache.getCurrentRecord();
			if (record == null) {
				return;
			}
			if (record.deviceRecordId != index) {
				return;
			}
			ecgCache.addEvents((Event[]) value, true);
		} else if (value instanceof Event) {
			Event event = (Event) value;
			ecgCache.addEvent(event.timeStamp, event.type, event.feel);
		} else if (value instanceof EcgSlice) {
			ecgCache.addSlice((EcgSlice) value);
		}
		if (type == 514) {
			if (11 == command) {
				ecgCache.markEndTime();
			}
		}
	}

	/**
	 * A record with a server id is kept and marked 1201 with state 1, so the next sync packs it as
	 * deleted; a record without one is deleted locally. The record must have a database id because
	 * it is unboxed for the event below.
	 */
	public void deleteRecord(Record record, long timeMillis, final OnCompleteListener listener) {
		if (record == null) {
			return;
		}
		record.setBelongAccount(getAccount());
		if (record.getRecordID() != null) {
			record.setStateFlag(1);
			record.setActionFlag(1201);
			record.invalidate();
			getModel().flush(record);
		} else {
			getModel().delete(record);
		}
		getModel().remove(record);

		// Rebuilds the grouped lists for timeMillis so the deleted record leaves the displayed
		// month.
		refreshStatistics(timeMillis);

		PropertyCenter pc = PropertyCenter.getInstance();

		pc.firePropertyChange("property_refresh_my_modules",
				null, record);
		pc.firePropertyChange("property_refresh_uselog_event",
				record.getId().intValue(), 6);

		if (listener != null) {
			listener.onComplete(11403, null);
		}
	}

    /**
     * 上传之前没有上传到服务器的数据片段
     */
    public void uploadPendingSegments() {
        rx.Observable.just(1)
                .flatMap(new rx.functions.Func1<Integer, rx.Observable<EcgSegment>>() {
                    @Override
                    public rx.Observable<EcgSegment> call(Integer integer) {
                        return rx.Observable.from(new EcgSegmentCache().readActiveSegments());
                    }
                })
                .map(new rx.functions.Func1<EcgSegment, TaskResult>() {
                    @Override
                    public TaskResult call(EcgSegment segment) {
                        // The active-segment list is used only for keys; the full segment, with
                        // wave bytes, is loaded here for the upload.
                        EcgSegment fullSegment = segmentCache.findSegment(segment.getEcgMeasureUID(), segment.getSegmentId());
                        TaskResult tmp = uploadSegmentSync(fullSegment);
                        if (tmp == null) {
                            return null;
                        } else if (tmp.getErrorCode() == 0) {
                            fullSegment.setActionFlag(1101);
                            fullSegment.setStateFlag(2);
                            fullSegment.invalidate();
                            new EcgSegmentCache().saveSegment(fullSegment);
                            fullSegment.setEcgSegments(new byte[1]);
                        }
                        return tmp;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new EmptySubscriber());
    }

	/**
	 * 入库&执行规则判定
	 */
	protected synchronized Record saveRecord(Record record) {
		Integer abnormal = record.getAbnormal();
		if (abnormal == null || abnormal == 0) {
			Rule rule = RuleManager.getInstance().findMatchingRule(record);
			int state = rule == null ? 0 : rule.getState();
			record.setAbnormal(state);
		}
		record.setStateFlag(2);
		record.setActionFlag(1000);

		// A stored row with the same measureUID passes on its id, segment counters and (when the
		// server gave none) its type, since the incoming record is written over it.
		Record item = getModel().queryForMeasureUID(record.getMeasureUID());
		if (item != null) {
			record.setId(item.getId());
			if (record.getDcgType() == null) {
				record.setDcgType(item.getDcgType());
			}
			record.setSegmentEventTimes(item.getSegmentEventTimes());
			record.setSegmentFeelTimes(item.getSegmentFeelTimes());
			record.setSegWarningTimes(item.getSegWarningTimes());
		}
		// When the model is not valid, nothing is written and the unflushed record is still
		// returned.
		if(!getModel().isValid()){
			FrameworkLog.logError(getClass().getSimpleName(),"checkNecessaryParamsDownloadBackground-->立即检查此处代码");
		}else{
			record.invalidate();
			getModel().flush(record);
		}
		return record;
	}
}
