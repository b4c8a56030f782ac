/*
 * Drives the ECG record workflow between the measuring device, the local record store and the
 * server. Device messages arrive through handleMessage, which feeds machine states, waveform
 * packets, heart rates and events into the shared RecordDataCache singleton. On monitoring info,
 * or at fixed timestamp intervals, it posts record reports, and each report response is parsed to
 * attach the server record ID and re-flush the local record. Segments marked by the user
 * (startMark, saveAudio, then release or cancel) and segments still active in the database are
 * uploaded only once their record has a server ID. The sync task from createRequestTask sends
 * locally flagged uploads and deletions, and refreshStatistics rebuilds the month groups and
 * per-month record lists.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.controller;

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
import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.EcgSegmentDao;
import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.RecordCache;
import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.RecordDataCache;
import com.sellarel.mcloud.background.util.LogFile;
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
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.data.bean.java.MachineState;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.data.bean.java.VRG;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ecg业务控制器
 */
public class EcgRecordController extends CacheController<Record, RangeValue, RecordCache> {

    public static final String TAG = EcgRecordController.class.getName();


    /**
     * Index of the segment awaiting upload, set to recordId / 1000 by setSegmentIndex. It becomes
     * -1 after an upload or cancel, and only values above zero are ever uploaded.
     */
    private int segmentIndex;

    /**
     * Shared singleton, the same instance getCacheManager returns, so both paths reach the same
     * in-memory records.
     */
    private RecordDataCache ecgCache = RecordDataCache.getInstance();
    /**
     * Audio bytes stored by saveAudio for the pending segment; they are handed to createSegment
     * and then cleared together with segmentIndex.
     */
    private byte[] ecgBytes;

    private EcgMonitor machineHelper = EcgMonitor.getInstance();

    /**
     * Casts to Record, so any other content type throws ClassCastException; the paging key is the
     * record's measure time.
     */
    protected PagingItem toPagingData(BasePagingContent baseCloudContent) {
        return createPagingContent((Record) baseCloudContent);
    }

    /**
     * Also casts to Record and stores it through saveRecord, which overwrites its state and action
     * flags.
     */
    protected BaseIdDatabaseObject saveObject(BaseIdDatabaseObject baseCloudContent) {
        return saveRecord((Record) baseCloudContent);
    }

    @Override
    protected RecordCache createModel() {
        return createRecordCache();
    }

    /**
     * 创建与服务器同步记录的请求，同时上传本地待上传的片段。
     *
     * @param objects 第二个参数为传给同步任务的刷新标记
     * @return 同步任务
     */
    @Override
    protected ListRequestTask<Record> createRequestTask(Object... objects) {

        // Callers must pass at least two arguments, the second being an Integer refresh flag or
        // null; a shorter array throws ArrayIndexOutOfBoundsException.
        Integer forceRefresh = (objects[1] != null) ? (Integer) objects[1] : null;

        Account account = AccountProxy.getInstance().getCurrentAccount();

        String accessToken = account != null ? account.getAccessToken() : null;

        // Records flagged with action 1001 are packed as the upload set and those flagged 1201 as
        // the delete set, matching the flags written by flushRecord, parseUploadResult and
        // deleteRecord.
        String fieldsUp = getCache().getSourcePacked(1001);

        String fieldsDelete = getCache().getSourcePacked(1201);

        // Starts an asynchronous upload of active local segments before the sync task is built,
        // without waiting for it to finish.
        downloadPendingSegments();

        return new SynchronizationCacheTask<Record>(null, accessToken,
                this, "ecg",
                fieldsUp, fieldsDelete, null, 0, forceRefresh);
    }

    protected RecordCache createRecordCache() {
        return new RecordCache();
    }

    public RecordDataCache getCacheManager() {
        return RecordDataCache.getInstance();
    }

    protected RangeValue createPagingContent(Record entity) {
        long measureTime = entity.getMeasureTime();
        RangeValue rangeValue = new RangeValue(measureTime);
        return rangeValue;
    }

    public Record readRecord(String measureUID) {
        return getCache().read(measureUID);
    }


    public String getAccessToken() {


        return AccountProxy.getInstance().getCurrentAccount().getAccessToken();
    }

    /**
     * 获取代理联系人的ID，没有代理人时取当前账户的ID
     *
     * @return
     */
    private int getContactPersonId() {
        // A proxy contact takes precedence; without one the current account's ID is used, which
        // assumes an account is logged in.
        ContactPerson person = getCache().getProxyPerson();

        int contactPersonId = 0;

        if (person != null) {
            contactPersonId = person.getContactPersonID();
        } else {
            //非代理人时使用当前账户
            contactPersonId = AccountProxy.getInstance().getCurrentAccount().getId();
        }

        return contactPersonId;
    }

    public void uploadFirstReport(final Record ecgRecord, String deviceId, TaskListener taskListener) {

        int contactPersonId = getContactPersonId();

        Log.v(TAG, "cloud ecgFirstUploadReport");
        // The first report carries only the measure UID, the source and the device record ID as
        // text; uploadRecord parses its response to obtain the server record ID.
        String measureUID = ecgRecord.getMeasureUID();
        String accessToken = getAccessToken();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("measureuid", measureUID);
            jsonObject.put("source", ecgRecord.getSource());

            jsonObject.put("readme", ecgRecord.deviceRecordId + "");
            jsonArray.put(jsonObject);
            ProfileUpdateTask pdt = new ProfileUpdateTask(accessToken, "ecg", jsonArray.toString(), contactPersonId,
                    0L, 1);
            Log.v(TAG, "cloud ecgFirstUploadReport" + jsonArray.toString());
            if (taskListener != null) {
                pdt.setListener(taskListener);
            } else {
                pdt.setListener(taskListener);
            }
            pdt.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传报告概要：缓存中的记录已有时长时只上传时长，否则上传心率缩略图和事件统计。
     *
     * @param ecgRecord 要待上传的数据
     */
    public void uploadReport(final Record ecgRecord, String deviceId, TaskListener taskListener) {

        ContactPerson person = getCache().getProxyPerson();

        int contactPersonId = 0;

        if (person != null) {
            contactPersonId = person.getContactPersonID().intValue();
        } else {
            //非代理人时使用当前账户
            contactPersonId = AccountProxy.getInstance().getCurrentAccount().getId();
        }
        String measureUID = ecgRecord.getMeasureUID();

        // Only records present in the in-memory RecordDataCache are reported. A record known only
        // to the database is skipped here, unlike in uploadSegment.
        final Record cached = getCacheManager().getRecord(measureUID);
        if (cached == null) {
            Log.v(TAG, "uploadReport post error Record");
            return;
        }

        String accessToken = getAccessToken();

        byte[] eventCounts = ecgRecord.getEventList();
        byte[] heartRateThumb = ecgRecord.getHeartRateThumbnail();

        // Missing arrays become empty, so Base64 produces an empty string instead of receiving
        // null.
        if (eventCounts == null) {
            eventCounts = new byte[0];
        }
        if (heartRateThumb == null) {
            heartRateThumb = new byte[0];
        }

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("measureuid", measureUID);
            jsonObject.put("source", ecgRecord.getSource());
            // Once the cached record has a positive duration, only that duration is sent. Before
            // then, the heart-rate thumbnail and event counts go as value1 and value2.
            if (cached.getDuration() > 0) {

                jsonObject.put("value_duration", cached.getDuration());
            } else {
                String stringHeart6 = Base64.encodeToString(heartRateThumb, Base64.DEFAULT);
                String stringEvent6 = Base64.encodeToString(eventCounts, Base64.DEFAULT);
                jsonObject.put("value1", stringHeart6);
                jsonObject.put("value2", stringEvent6);
            }

            jsonArray.put(jsonObject);

            ProfileUpdateTask pdt = new ProfileUpdateTask(accessToken, "ecg", jsonArray.toString(), contactPersonId,
                    0L, 1);
            pdt.setListener(new TaskListener() {
                @Override
                public void onPostExecute(int code, TaskResult result) {
                    super.onPostExecute(code, result);
                    try {
                        // A record that already has a server ID only gets its flags re-saved on
                        // success. One without an ID learns it from the response through
                        // parseUploadResult, which also re-flushes it.
                        if (cached.getRecordID() != null && cached.getRecordID() > 0) {
                            if (result != null && result.getErrorCode() == 0) {
                                flushRecord(cached);
                            }
                        } else {
                            parseUploadResult(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            pdt.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传一个片段（波形、事件和备注），所属记录还没有recordId时不上传。
     *
     * @param ecgEcgSegment
     * @param deviceId
     * @param listener
     */
    public void uploadSegment(EcgSegment ecgEcgSegment, String deviceId, TaskListener listener) {
        String accessToken = getAccessToken();

        // Falls back from the in-memory cache to the database, so segments of records no longer
        // held in memory, such as those queued by downloadPendingSegments, can still be sent.
        Record cached = getCacheManager().getRecord(ecgEcgSegment.getMeasureUID());
        if (cached == null) {
            cached = this.readRecord(ecgEcgSegment.getMeasureUID());
            if (cached == null) {
                Log.v(TAG, "uploadSegment post error Record");
                return;
            }
        }

        Integer recordId = cached.getRecordID();

        // Without a server record ID nothing is sent and the listener is never invoked, so the
        // caller leaves the segment's state flag unchanged.
        if (recordId == null) {
            Log.v(TAG, "recordId is null , not upload");
            return;
        }
        String measureUID = cached.getMeasureUID();
        int segmentId = ecgEcgSegment.getSegmentId();

        byte[] ecgTab = ecgEcgSegment.getEcgBytes();

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonSegment = new JSONObject();

        try {
            String ecgTab6 = Base64.encodeToString(ecgTab, Base64.DEFAULT);

            String eventTab6 = Base64.encodeToString(ecgEcgSegment.getEventBytes(), Base64.DEFAULT);

            // The note is optional and left out of the JSON when absent, while the event bytes are
            // always encoded.
            if (ecgEcgSegment.getNote() != null) {
                String noteTab6 = new String(Base64.encode(ecgEcgSegment.getNote(), Base64.DEFAULT));
                jsonSegment.put("note", noteTab6);
            }
            jsonSegment.put("segmentid", segmentId);
            jsonSegment.put("event", eventTab6);
            jsonSegment.put("wave", ecgTab6);

            jsonArray.put(jsonSegment);
            jsonObject.put("segments", jsonArray);

            // The body has the shape {"segments":[{segmentid, event, wave, note?}]}, and the
            // segment ID is also passed as a separate string field.
            SixFieldRequestTask pdt;
            pdt = new SixFieldRequestTask(accessToken, "put-segment", measureUID,
                    recordId, "" + segmentId, jsonObject.toString());
            pdt.setListener(listener);
            pdt.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载一个片段
     *
     * @param measureUID
     * @param recordId
     * @param segmentId
     * @param listener
     */
    public void downloadSegment(String measureUID, Integer recordId, String segmentId, TaskListener listener) {

        String accessToken = getAccessToken();
        SixFieldRequestTask pdt;
        // Uses the same request shape as uploadSegment but with the get-segment action and no
        // body; the listener receives the raw result.
        pdt = new SixFieldRequestTask(accessToken, "get-segment", measureUID, recordId, segmentId, null);
        pdt.setListener(listener);
        pdt.execute();
    }

    public Long readFirstMeasureTime() {
        return getCache().readFristMeasureTime();
    }

    public List<HashMap<String, String>> readStatListByYear(Integer measureYear) {
        return getCache().readStatListByYear(measureYear);
    }

    /**
     * 统计的起始月份：所选年份与第一次测量同年时取第一次测量的月份，否则取1月。
     *
     * @return 没有测量记录时返回null
     */
    private Integer getStartMonth(long selectedDate) {

        // 所选时间
        Calendar currCa = Calendar.getInstance();
        currCa.setTimeInMillis(selectedDate);
        // 第一次测量时间
        Calendar ca = Calendar.getInstance();
        if (readFirstMeasureTime() == null) {
            return null;
        } else {
            // The stored first measure time is in seconds, so it is scaled to milliseconds before
            // being set on the calendar.
            ca.setTimeInMillis(readFirstMeasureTime() * 1000);
        }

        Log.d(EcgRecordController.class.getSimpleName(), "first time:" + DateUtils.formatDateTime(readFirstMeasureTime() * 1000));

        Integer startMonth = 1;

        // Calendar months are zero based, hence the +1. For example, a first measurement in March
        // of the selected year gives 3, while a selected date in any other year gives 1.
        if (ca.get(Calendar.YEAR) == currCa.get(Calendar.YEAR)) {
            startMonth = (ca.get(Calendar.MONTH) + 1);
        }

        return startMonth;
    }

    public void refreshStatistics(long selectedDate) {
        // Both lists are emptied first so the loop below rebuilds them from nothing.
        getCache().clearChildData();
        getCache().clearGroupData();

        Calendar current = Calendar.getInstance();
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTimeInMillis(selectedDate);
        int year = selectedCalendar.get(Calendar.YEAR);
        int month = selectedCalendar.get(Calendar.MONTH) + 1;

        // Null means nothing has been measured yet. The lists then stay empty, but listeners are
        // still notified.
        Integer firstMonth = getStartMonth(selectedDate);
        if (firstMonth != null) {
            // 拿出数据库中对应年的汇总记录(各个月的总数和异常数)
            List<HashMap<String, String>> tempList = readStatListByYear(new Integer(year));

            // 如果有记录
            if (tempList != null && tempList.size() > 0) {

                int tempMonth;
                // 所选年份早于今年时从12月开始，否则从所选月份开始
                if (current.get(Calendar.YEAR) > year) {
                    tempMonth = 12;
                } else {
                    tempMonth = month;
                }

                // 依次将每个月的数据(总数和异常数),加入Group
                for (int i = tempMonth; i >= firstMonth; i--) {
                    // Group and child entries are appended in pairs for the same month, so group
                    // position i always matches child list i.
                    addGroupMonth(tempList, year, i);
                    addChildMonth(i, year);
                }
            }
        }
        notifyDataChanged();// 数据更新通知
    }

    public List<Record> readMonthlyRecords(Integer measureYear, Integer measureMonth) {
        return getCache().readMonthlyAllData(measureYear, measureMonth);
    }

    /**
     * 加入某月所有日的数据
     *
     * @param month 哪一月
     * @param year  哪一年
     */
    private void addChildMonth(int month, int year) {
        List<Record> list = readMonthlyRecords(new Integer(year), new Integer(month));
        getCache().addChildDataItem(list);
    }

    /**
     * 将某月总的测量数据加入Group
     *
     * @param tempList 各个月的汇总数据集合
     * @param year     年
     * @param month    月
     */
    private void addGroupMonth(List<HashMap<String, String>> tempList, int year, int month) {
        MeasureStatistical item = new MeasureStatistical();
        // 第month月
        item.setMeasureMonth(DateUtils.formatMonth(month));
        // 月初时间
        item.setMeasureMonthStart(DateUtils.getMonthStart(year + "" + "-" + month));
        // 月末时间
        item.setMeasureMonthEnd(DateUtils.getMonthEnd(year + "" + "-" + month));
        // 在汇总数据中查找第month月的总数和异常数
        for (int j = tempList.size() - 1; j >= 0; j--) {
            // The index size-1-j runs from 0 upward, so every summary row is checked and the last
            // row whose month matches wins; a month with no row leaves its counts unset. A
            // non-numeric month value throws NumberFormatException.
            if (Integer.valueOf(tempList.get(tempList.size() - 1 - j).get("month")) == month) {
                item.setMeasureSumTimes(tempList.get(tempList.size() - 1 - j).get("all_count"));
                item.setMeasureExceptionTimes(tempList.get(tempList.size() - 1 - j).get("exception_count"));
            }
        }
        getCache().addGroupDataItem(item);
    }

    /**
     * 获得Group的测量数据
     *
     * @return
     */
    public List<MeasureStatistical> getGroupData() {
        return getCache().getGroupData();
    }

    /**
     * 获得Child的测量数据
     *
     * @return
     */
    public List<List<Record>> getChildData() {
        return getCache().getChildData();
    }

    /**
     * 从网络响应中解析上传结果，更新并保存本地记录。
     *
     * @param result
     * @return 非空是合法，空表示返回不正常
     * @throws JSONException
     */
    private Record parseUploadResult(TaskResult result) throws JSONException {
        // Assumes the result is a JsonResponse; any other TaskResult throws ClassCastException,
        // which the calling listeners catch.
        JsonResponse jsonResult = (JsonResponse) result;
        JSONObject response = jsonResult.getJson();
        ContactPerson proxyPerson = getCache().getProxyPerson();
        if (response != null && response.has("up")) {
            List<Record> serverRecords = Record.createRecordList(jsonResult.getJson()
                    .getJSONArray("up"), getAccount());
            // Only the first entry of the up array is used, and only for its measure UID and
            // record ID.
            Record fromServerRecord = serverRecords.get(0);

            // The server copy is replaced by the locally stored record, so local fields are kept
            // and only the server record ID is copied over below.
            fromServerRecord = getCache().read(fromServerRecord.getMeasureUID());

            // A record still lacking a duration is re-flagged with action 1001 and state 1, so the
            // next sync packs it for upload again. Otherwise it gets state 2, the same state
            // saveRecord gives records stored from the server.
            if (fromServerRecord.getDuration() <= 0) {
                fromServerRecord.setActionFlag(1001);
                fromServerRecord.setStateFlag(1);
            } else {
                fromServerRecord.setStateFlag(2);

            }
            fromServerRecord.invalidate();
            fromServerRecord.setRecordID(serverRecords.get(0).getRecordID());

            fromServerRecord.setBelongContactPerson(proxyPerson);
            fromServerRecord.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());

            // 保存纪录
            getCache().flush(fromServerRecord);

            // Re-reading after the flush gives the stored version, which is the object put into
            // the in-memory cache and returned.
            Record read = getCache().read(fromServerRecord.getMeasureUID());
            ecgCache.addRecord(read);

            return read;
        }

        return null;
    }

    private void flushRecord(Record ecgRecord) {
        // Applies the same flag rule as parseUploadResult, to a record whose server ID is already
        // known.
        if (ecgRecord.getDuration() <= 0) {
            ecgRecord.setActionFlag(1001);
            ecgRecord.setStateFlag(1);
        } else {
            ecgRecord.setStateFlag(2);
        }
        ecgRecord.invalidate();
        getCache().flush(ecgRecord);
    }

    public boolean isRecordOpen() {
        return ecgCache.needsUpload();
    }

    private void uploadRecord(final Record record) {
        uploadFirstReport(record, RecordDataCache.deviceId, new TaskListener() {
            @Override
            public void onPostExecute(int code, TaskResult result) {
                super.onPostExecute(code, result);
                try {
                    // The refresh event fires only when the parsed record has a local ID. If
                    // parsing returns null, the dereference below throws into the catch, so
                    // ecgCache.uploadRecord() is reached only after a record was parsed.
                    Record detailRecord = parseUploadResult(result);
                    if (detailRecord != null && detailRecord.getId() != null) {
                        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
                    }

                    record.setRecordID(detailRecord.getRecordID());
                    ecgCache.uploadRecord();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static synchronized ArrayList<ArrayList<EcgReporter.TypeAndTime>> wrapTypeAndTime(
            ArrayList<ArrayList<EcgReporter.TypeAndTime>> list) {
        return list;
    }

    public void startMark(int recordId) {

        // Expected order is startMark, optionally saveAudio, then release to upload or cancel to
        // drop. For example, recordId 12345 gives segment index 12.
        setSegmentIndex(recordId);
        ecgCache.startFeel(recordId);
    }

    public void saveAudio(byte[] ecgBytes) {
        this.ecgBytes = ecgBytes;
    }

    public void uploadPendingSegment() {
        if (segmentIndex > 0) {

            // The segment is built from the cache's current feel state and the saved audio.
            // segmentIndex and ecgBytes are cleared right after the upload is queued, not when it
            // completes, so a second release cannot send the same segment again.
            final EcgSegment segment = ecgCache.createSegment(segmentIndex, ecgBytes);

            uploadSegment(segment, RecordDataCache.deviceId, new TaskListener() {
                @Override
                public void onPostExecute(int code, TaskResult result) {
                    super.onPostExecute(code, result);

                    if (result == null) {
                        return;
                    }

                    // Only a zero error code marks the segment with state 2 and saves it; a
                    // failure writes nothing here.
                    if (result.getErrorCode() == 0) {
                        segment.setStateFlag(2);
                        segment.invalidate();
                        new EcgSegmentDao().saveSegment(segment);
                        if (FrameworkFlags.verboseMode) {
                            ToastUtil.show(CloudApplication.getInstance(), "片段上传成功");
                        }
                    } else {
                        if (FrameworkFlags.verboseMode) {
                            ToastUtil.show(CloudApplication.getInstance(), "片段上传失败+" + result.getErrorMessage());
                        }
                    }
                }
            });

            segmentIndex = -1;
            ecgBytes = null;
        }
    }

    /** Sends the marked segment with its voice note. */
    public void release() {
        uploadPendingSegment();
    }

    /** Drops the pending mark and its feel event. */
    public void cancel() {
        segmentIndex = -1;
        ecgBytes = null;
        ecgCache.resetFeel();
    }


    public void setSegmentIndex(int id) {
        // Integer division: ids below 1000 give 0, which uploadPendingSegment treats as nothing
        // pending.
        segmentIndex = id / 1000;
    }


    public void handleMessage(Message msg) {
        // arg1 packs two values. The low word selects the notification kind, and the high word is
        // compared with deviceRecordId further down.
        int lowWord = EcgMonitor.getLowWord(msg.arg1);
        int highWord = EcgMonitor.getHighWord(msg.arg1);
        Object obj = msg.obj;

        switch (msg.what) {
            case 514:
                switch (lowWord) {
                    // 监护信息
                    case 1024:
                        LogFile.write("EVENT: MONITORING_INFO notified - ");
                        MachineState state = (MachineState) obj;
                        // The returned record may be null. The current record detail is reopened
                        // after the state is applied, and the record is reported only while
                        // monitoring is active.
                        Record record = ecgCache.addMachineState(state);

                        LogFile.write("EVENT: reopen record ...");
                        ecgCache.openLocalRecordDetail(ecgCache.getCurrentRecord());
                        LogFile.write("EVENT: reload record ...");

                        if (EcgMonitor.isMonitoring() && record != null) {
                            uploadRecord(record);
                        }
                        break;
                    case 11:
                        // Finishes the current record in the shared cache; this branch triggers no
                        // upload.
                        ecgCache.finishRecord();
                        break;
                }
                break;
            default:
                break;
        }

        // This type-based dispatch runs for every message, except that a machine state already
        // added by the switch above is not added again.
        if (obj instanceof MachineState) {
            MachineState state = (MachineState) obj;
            if (msg.what != 514 || lowWord != 1024) {
                ecgCache.addMachineState(state);
            }

        } else if (obj instanceof VRG) {
            VRG vrg = (VRG) obj;
            ecgCache.addVrg(vrg);

            // The low 17 bits must all be zero, so a report is posted once every 131072 timestamp
            // values; for example, 262144 triggers it and 262145 does not. Without a current
            // record the method returns without sending.
            if ((vrg.timeStamp & 0x1FFFF) == 0) {
                if (ecgCache.getCurrentRecord() == null) {
                    return;
                }

                Record record = ecgCache.getCurrentRecord();

                uploadReport(record, RecordDataCache.deviceId, null);
            }

        } else if (obj instanceof HeartRate[]) {
            // Heart rates and events are accepted only for the current record; a high word that
            // differs from its deviceRecordId discards the whole batch.
            if (ecgCache.getCurrentRecord() == null || ecgCache.getCurrentRecord().deviceRecordId != highWord)
                return;

            HeartRate[] list = (HeartRate[]) obj;
            ecgCache.putHeartRates(list);
        } else if (obj instanceof Event[]) {

            if (ecgCache.getCurrentRecord() == null || ecgCache.getCurrentRecord().deviceRecordId != highWord)
                return;
            Event[] list = (Event[]) obj;
            ecgCache.addDeviceEvents(list, true);
        }
    }


    /**
     * 保存record(包括网络状态)，本地已有同一measureUID的纪录时更新该纪录.
     *
     * @param record
     * @return 操作对象
     */
    protected synchronized Record saveRecord(Record record) {
        // Records saved here get state 2 and action 1000, which differ from the 1001 and 1201
        // action values that createRequestTask packs for upload and deletion.
        record.setStateFlag(2);
        record.setActionFlag(1000);

        // Taking over the local row's id makes the flush update that row instead of adding a
        // second one for the same measure UID.
        Record read = getCache().queryForMeasureUID(record.getMeasureUID());
        if (read != null) {
            //说明之前本地已有纪录，直接update
            record.setId(read.getId());
        }

        // 缓存无效时不入库
        if (!getCache().isValid()) {
            FrameworkLog.logError(this.getClass().getSimpleName(),
                    "checkNecessaryParamsDownloadBackground-->立即检查此处代码");
        } else {
            record.invalidate();
            // 保存数据库
            getCache().flush(record);
        }
        return record;
    }


    /**
     * 删除纪录(包括网络状态)。已上传的只设置为本地待删除，服务器删除用另外的接口；未上传的直接删除。
     *
     * @param record 需要删除的record .
     */
    public void deleteRecord(Record record, long selDate, OnCompleteListener completeListener) {
        if (record == null) {
            return;
        }

        record.setBelongAccount(getAccount());
        // 已上传的设置为待删除，未上传的直接删除
        if (record.getRecordID() != null) {
            // 设置网络状态
            record.setStateFlag(1);
            record.setActionFlag(1201);

            record.invalidate();

            // 保存数据库
            getCache().flush(record);
        } else {
            getCache().delete(record);
        }

        // Removal from the in-memory model comes after the database change, and statistics are
        // rebuilt afterwards so the month counts reflect the deletion.
        getCache().remove(record);

        // 刷新统计数据
        refreshStatistics(selDate);

        PropertyCenter.getInstance().firePropertyChange(
                "property_refresh_my_modules", null, record);

        // Needs a non-null local id, since it is unboxed with intValue().
        PropertyCenter.getInstance().firePropertyChange(
                "property_refresh_uselog_event", record.getId().intValue(), 6);

        // 通知删除完成
        if (completeListener != null) {
            completeListener.onComplete(11403, null);
        }
    }

    public void downloadPendingSegments() {
        // The database query runs on an IO thread, then each active segment is handed to
        // uploadSegment on the main thread, one request per segment.
        rx.Observable
                .just(1)
                .flatMap(new rx.functions.Func1<Integer, rx.Observable<EcgSegment>>() {

                    @Override
                    public rx.Observable<EcgSegment> call(Integer integer) {
                        EcgSegmentDao ecgSegmentDao = new EcgSegmentDao();
                        List<EcgSegment> ecgSegmentList = ecgSegmentDao.queryActiveSegments();
                        rx.Observable<EcgSegment> observable = rx.Observable.from(ecgSegmentList);
                        return observable;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<EcgSegment>() {

                    @Override
                    public void call(final EcgSegment segment) {
                        uploadSegment(segment, null, new TaskListener() {
                            @Override
                            public void onPostExecute(int code, TaskResult result) {
                                super.onPostExecute(code, result);

                                if (result == null) {
                                    return;
                                }

                                // Success marks the segment with state 2 and saves it; failures
                                // and null results leave it untouched.
                                if (result.getErrorCode() == 0) {
                                    segment.setStateFlag(2);
                                    segment.invalidate();
                                    EcgSegmentDao ecgSegmentDao = new EcgSegmentDao();
                                    ecgSegmentDao.saveSegment(segment);
                                    if (FrameworkFlags.verboseMode) {
                                        FrameworkLog.logError("ecgsegment>>>", segment.getSegmentId() + "-OK" + "+" + "resp:" + segment.getMeasureUID());
                                    }
                                }
                            }
                        });
                    }

                }, new rx.functions.Action1<Throwable>() {

                    @Override
                    public void call(Throwable cause) {
                        // A failing query is only printed, and no segment is uploaded in that
                        // case.
                        cause.printStackTrace();
                    }
                });
    }

}
