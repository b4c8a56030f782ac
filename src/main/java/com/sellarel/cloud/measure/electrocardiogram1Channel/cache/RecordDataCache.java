/*
 * Keeps one process-wide instance that holds the ECG measurement record currently open: its events
 * grouped by type, per-minute heart rates, saved 30-second segments and cached one-second waves,
 * all addressed by second offsets or encoded time codes from the record start. Live waves enter
 * through analyzeWave, which stores each one in the file-backed eventCache and waveCache, passes
 * it to the uploader, runs the primary EcgAnalysis instance and feeds the EventTracker. When
 * EcgHistoryMap reports a saved minute, onMinuteSaved runs that minute again through the secondary
 * instance. Records are keyed by a measure UID built from start time and device id. openRecord or
 * addMachineState set the static measureUID and startTime that most other methods read, and
 * closeRecord clears all of it and releases the caches and analysis instances.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.cache;

import android.util.Log;
import android.util.SparseArray;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.cloud.measure.electrocardiogram1Channel.upload.BlockUploadListener;
import com.sellarel.cloud.measure.electrocardiogram1Channel.upload.EcgUploader;
import com.sellarel.mcloud.background.util.LogFile;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.background.ecg.data.EcgWave;
import com.sellarel.mcloud.background.ecgAnalysis.EcgAnalysis;
import com.sellarel.mcloud.background.ecgAnalysis.EcgResult;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.data.bean.java.MachineState;
import com.sellarel.mcloud.data.bean.java.VRG;
import com.sellarel.mcloud.util.ByteCodec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

// 保存了一份数据存储在文件中，一份作为本地缓存。
public class RecordDataCache implements EcgHistoryMap.OnMinuteSavedListener {

    /**
     * Set by openRecord and addMachineState and reset to null by closeRecord; getCurrentRecord
     * looks the record up in recordsByUid under this key.
     */
    private static String measureUID; // 当前measureUId
    private static RecordDataCache INSTANCE;
    /**
     * buildMeasureUID keeps only the first six characters, so any id given here must be at least
     * six characters long or substring throws.
     */
    public static String deviceId = "000001";
    private RecordCache recordCache = new RecordCache();
    /**
     * Records keyed by measure UID, filled by addRecord, addRecords and createRecord; a later
     * record with the same UID replaces the earlier entry.
     */
    public HashMap<String, Record> recordsByUid = new HashMap<>();
    private EcgWaveCache waveCache = new EcgWaveCache();

    private EcgUploader uploader = EcgUploader.getInstance();

    private HeartRateCache heartRateCache = new HeartRateCache();

    /**
     * File-backed store for waves, per-second heart rates and events; analyzeWave and
     * onMinuteSaved write to it and cacheWaves reads it back.
     */
    private EcgStorageCache eventCache = EcgStorageCache.getValue();

    /**
     * Tracks which seconds and minutes are saved and uploaded; open() registers this object so
     * onMinuteSaved is called back.
     */
    private EcgHistoryMap segmentProgress = EcgHistoryMap.getInstance();

    /**
     * True from initFileCache until releaseCaches; stops the file cache and upload from being
     * opened twice for one record.
     */
    private boolean initialized = false;

    /**
     * One entry per minute, keyed by the encoded time code of the minute start;
     * generateHeartRateBytes reads these keys.
     */
    public SparseArray<HeartRate> heartRates = new SparseArray<HeartRate>();
    /**
     * Event with the greatest end time seen by addEvent, or the existing event it was merged into.
     */
    private Event latestEvent;

    // 按事件类型存放所有事件的集合,包含了用户后期编辑的事件
    public SparseArray<ArrayList<Event>> eventsByType = new SparseArray<ArrayList<Event>>();
    private int feelStartTime = 0;
    private int feelCount = 0;
    /**
     * Set to 6 by startFeel; analyzeWave turns it into a 15-second feel event that starts at
     * feelStartTime (seconds) and then resets all three fields.
     */
    private byte pendingFeel = 0; // pending feel event, in pack content format.
    private EventTracker eventTracker = new EventTracker(); // 用在实时分析上，用来判断事件的开始和结束的。
    private EventTracker secondaryEventTracker = new EventTracker();
    /**
     * -1 means no analysis instance; initAnalysis assigns the id and releaseCaches frees it and
     * sets it back to -1.
     */
    private int primaryAnalysisId = -1;
    private int secondaryAnalysisId = -1;
    private EcgAnalysis ecgAnalysis = EcgAnalysis.getInstance();

    /**
     * Set by initAnalysis when the duration exceeds ten seconds; it gates the first-sample
     * analysis and block wave uploads.
     */
    private boolean analysisReady = false;
    /**
     * lastWaveTime holds the second of the last wave passed to analyzeWave and rejects older ones;
     * waveGapStart holds the first second after a break.
     */
    private int lastWaveTime = 0;
    private int waveGapStart = 0;
    private boolean firstRun = true;

    /**
     * Attaches the current account to the record cache and starts both trackers empty.
     */
    private RecordDataCache() {
        recordCache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());

        eventTracker.clear();
        secondaryEventTracker.clear();
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized RecordDataCache getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RecordDataCache();
        }
        return INSTANCE;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
        Record.setDeviceID(deviceId);
    }

    /**
     * Intervals are in milliseconds. The spans are treated as not overlapping when either
     * interval, or the distance from one start to the other end, reaches 8 hours (28800000 ms).
     */
    public static boolean isOverlapping(long source_begin, long source_end,
                                        long target_begin, long target_end) {
        if (source_end - source_begin >= 28800000L) // 心电分析允许的最大时间
        {
            return false;
        }
        if (target_end - target_begin >= 28800000L) {
            return false;
        }
        if (target_end - source_begin >= 28800000L) {
            return false;
        }
        if (source_end - target_begin >= 28800000L) {
            return false;
        }

        // Endpoints are inclusive, so touching intervals overlap: [0,5000] and [5000,9000] return
        // true because source_end 5000 lies inside the target.
        if (source_begin >= target_begin && source_begin <= target_end)
            return true;
        if (source_end >= target_begin && source_end <= target_end)
            return true;
        if (target_begin >= source_begin && target_begin <= source_end)
            return true;
        return target_end >= source_begin && target_end <= source_end;
    }

    /**
     * Runs once per open record: saves the segment start, opens minute tracking, starts the record
     * upload, analyses the first samples when analysisReady is set, then loads the stored events.
     */
    public void initFileCache(long startTime) {
        Event[] events = null;
        if (initialized) return; // 如果已经初始化过了，就直接不做了。
        eventCache.saveSegment(startTime);

        segmentProgress.open(startTime, this);
        uploadRecord();
        initialized = true;
        if (analysisReady) {
            analyzeEcgSamples();
            uploadWaves();
        }

        events = eventCache.minValue();

        if (events != null) {
            for (Event event : events) {
                // For a record whose full-data flag is positive, only stored events that carry a
                // feel are restored; otherwise every stored event is added.
                if (getCurrentRecord().getFulldataFlag() <= 0 || event.hasFeel())
                    addEvent(event);
            }
        }
        Log.i("RecordDataCache", "EVENT: initFileCache" + measureUID + "event  size=" + (events == null ? 0 : events.length));
    }

    /**
     * File and upload state is torn down only if initFileCache ran. The analysis instances are
     * freed either way, so a later initAnalysis creates new ones.
     */
    public void releaseCaches() {

        if (initialized) {
            eventCache.maxValue();

            segmentProgress.release();
            uploader.reset();
            initialized = false;
            analysisReady = false;
        }

        if (primaryAnalysisId >= 0) {
            ecgAnalysis.uninitAnalysis(primaryAnalysisId);
            primaryAnalysisId = -1;
        }
        if (secondaryAnalysisId >= 0) {
            ecgAnalysis.uninitAnalysis(secondaryAnalysisId);
            secondaryAnalysisId = -1;
        }
    }

    /**
     * Returns 0 when the uploader reports the record already uploaded, -1 when there is no
     * logged-in account, otherwise the uploader's result.
     */
    public int uploadRecord() {
        if (uploader.isUploaded()) return 0;

        Account account = AccountProxy.getInstance().getCurrentAccount();
        if (account != null) {
            String token = account.getAccessToken();

            EcgUploader.UploadCallback callback = new EcgUploader.UploadCallback() {

                @Override
                public void onComplete(boolean success) {
                    // Wave blocks are sent only after the record itself uploaded and the analysis
                    // is ready.
                    if (success && analysisReady) uploadWaves();
                }
            };

            BlockUploadListener listener = new BlockUploadListener() {

                @Override
                public void onBlockUploaded(int startTime, int length,
                                            boolean success) {
                    if (!success) {
                        Log.e("RecordDataCache", "fail to upload data [" + startTime + "," + (startTime + length) + "]");
                        return;
                    }
                    // The block length selects the progress unit: 1 marks one second, 60 sets the
                    // bit for minute startTime/60 (startTime 120 gives 2), 480 reverts block
                    // startTime/480 and starts the next block upload. Other lengths are ignored.
                    switch (length) {
                        case 1:
                            segmentProgress.markSecond(startTime);
                            break;
                        case 60:
                            int minutes = startTime / 60;
                            segmentProgress.setHoleBit(minutes);
                            break;
                        case 480:
                            int minute = startTime / 480;
                            segmentProgress.revertMinute(minute);
                            uploadWaves();
                            break;
                    }
                }
            };

            return uploader.upload(token, getCurrentRecord(), callback,
                    listener);
        }
        return -1;
    }

    /**
     * 上传波形数据
     */
    private void uploadWaves() {
        int timeStamp = 0;
        EcgWave[] waves = null;

        timeStamp = segmentProgress.findFirstDiffMinute();
        if (timeStamp > 0) {
            timeStamp *= 480;

            cacheWaves(timeStamp, 480);

            waves = new EcgWave[480];
            for (int i = 0; i < 480; i++) {
                waves[i] = waveCache.getWave(timeStamp + i);
                if (waves[i] == null) return;
            }

            uploader.uploadBlocks(waves);
        }
    }

    /**
     * 获取一个没有存档的event列表
     */
    public ArrayList<Event> getPendingEvents() {
        // Builds the list of events still open in the tracker without clearing it.
        return eventTracker.buildEventList();
    }

    ////////////////////////////////
    // 设备上传的数据处理
    ////////////////////////////////
    public void addRecord(Record record) {
        // A null record is ignored; an existing record with the same UID is replaced.
        if (record == null) return;

        recordsByUid.put(record.getMeasureUID(), record);
    }

    /**
     * Each record's UID is rebuilt from its measure time in seconds times 1000. A known UID gets
     * its device id and record duration updated, and it is persisted only when the stored duration
     * is shorter than the new record duration; an unknown UID is inserted.
     */
    public void addRecords(Record records[]) {
        for (int i = 0; i < records.length; i++) {
            Record item = records[i];
            Log.v("RecordDataCache", " Record[" + i + "] = " + item.deviceRecordId + ", duration =" + item.getRecordDuration());
            String measureId = buildMeasureUID(item.getMeasureTime() * 1000, deviceId);
            item.setMeasureUID(measureId);
            if (recordsByUid.get(measureId) != null) {
                Record oldItem = recordsByUid.get(measureId);
                oldItem.setRecordUId(item.deviceRecordId);
                oldItem.setRecordDuration(item.getRecordDuration());
                if (oldItem.getDuration() < item.getRecordDuration()) {
                    oldItem.setDuration();
                    oldItem.invalidate();
                    recordCache.flush(oldItem);
                }
                Log.v("RecordDataCache", "update record " + measureId
                        + ", record id =" + oldItem.deviceRecordId + ", to duration" + oldItem.getRecordDuration() + "record=" + oldItem);
            } else {
                if (item != null) {
                    Log.v("RecordDataCache", "add record to mRecords "
                            + measureId + ", record id =" + measureId
                            + ", id =" + item.deviceRecordId);
                    recordsByUid.put(measureId, item);
                }
            }
        }
    }

    /**
     * The time code is decoded to milliseconds to build the UID. A record already in the record
     * cache is reused, but null is returned when it has a positive record ID. Otherwise a new
     * record with default flags is flushed and read back, and the copy read back gets
     * deviceRecordId again before it goes into recordsByUid.
     */
    private Record createRecord(short deviceRecordId, long measureTimeCode) {
        long measureTimeStamp = ByteCodec.decodeDate((int) (measureTimeCode)).getTime();
        String measureId = buildMeasureUID(measureTimeStamp, deviceId);
        Record record = recordCache.readByMeasureUID(measureId);
        if (record != null) {
            record.deviceRecordId = deviceRecordId;
            recordsByUid.put(measureId, record);
            LogFile.write("createRecord measureId =" + measureId + ", record =" + record + ", this=" + this + ", processid=" + android.os.Process.myPid());
            // 本地缓存的record已有recordID时表示记录已上传，此时返回null
            return ((record.getRecordID() == null || record.getRecordID() <= 0) ? record : null);
        } else {
            record = new Record();
            record.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
            record.setActionFlag(1001);
            record.setStateFlag(1);
            record.deviceRecordId = deviceRecordId;
            record.setDcgType(26);
            record.setEcgDownloaded(0);
            record.setMeasureUID(measureId);
            record.invalidate();
            recordCache.flush(record);
            record = recordCache.read(record.getMeasureUID());
            record.deviceRecordId = deviceRecordId;
            addRecord(record);
            Log.v("RecordDataCache", "create record " + measureId + ", record id =" + deviceRecordId);
            LogFile.write("create record " + measureId + ", record id =" + deviceRecordId + ", this=" + this + ", processid=" + android.os.Process.myPid());
            return record;
        }
    }

    /**
     * Formats the time in the default time zone as 14 digits (year to second) and appends the
     * first six characters of deviceId, giving a 20-character UID.
     */
    public static String buildMeasureUID(long measureTime, String deviceId) {
        String timestamp = (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date(measureTime));
        // 只取设备ID的前6个字符
        return timestamp + deviceId.substring(0, "000001".length());
    }

    /**
     * Rewrites the record with all cached events and the per-minute heart-rate bytes, recomputes
     * its duration and persists it; returns null for an unknown UID.
     */
    public synchronized Record updateRecord(String measureId) {
        Log.v("RecordDataCache", "RelayEnd updateRecord" + measureUID);

        Record record = recordsByUid.get(measureId);

        if (record == null) return null;

        Log.v("RecordDataCache", "RelayEnd generateEventBytes" + measureUID);
        byte[] eventBytes = Event.writeSparseArrayList(eventsByType, countEvents());

        Log.v("RecordDataCache", "RelayEnd generateEventBytes" + measureUID + "event raw size=" + eventBytes.length);
        byte[] heartBytes = generateHeartRateBytes();
        if (heartBytes == null) return null;
        Log.v("RecordDataCache", "RelayEnd generateHeartRateBytes" + measureUID + "heartBytes raw size=" + heartBytes.length);
        record.setActionFlag(1001);
        record.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
        record.setDcgType(26);
        record.setEventList(eventBytes);
        record.setHeartThumbnail(heartBytes);

        record.setDuration();
        Log.e("RecordDataCache", "0605 [2] heartBytes duration= " + record.getDuration());
        record.invalidate();
        recordCache.flush(record);
        return record;
    }

    public Record getRecord(String measureId) {
        if (measureId == null) return null;
        return recordsByUid.get(measureId);
    }

    public Record getCurrentRecord() {
        LogFile.write("measureUId=" + measureUID + ",this =" + this + ", processid =" + android.os.Process.myPid());
        return getRecord(measureUID);
    }

    /**
     * An unknown UID returns null and leaves the current record open. Otherwise the current record
     * is closed first, so the static start, end and UID are reset before the new values are set.
     */
    public Record openRecord(String measureUID) {
        Log.v("RecordDataCache", "[record] open record +" + measureUID);
        Record record = recordsByUid.get(measureUID);
        if (record == null) return null;

        closeRecord();

        RecordDataCache.measureUID = measureUID;
        startTime = record.getMeasureTime() * 1000;
        // With no stored duration, endTime stays 0 and getRecordSeconds falls back to the time
        // elapsed since the start.
        if (record.getDuration() > 0)
            endTime = startTime + record.getDuration() * 1000;
        initFileCache(startTime);

        openLocalRecordDetail(record);
        return record;
    }


    /**
     * 清除当前RecordDataCache中存储的数据
     */
    public synchronized void closeRecord() {
        LogFile.write("EVENT: closeRecord+");
        Log.i("RecordDataCache", "EVENT: closeRecord+");
        lastWaveTime = 0;

        measureUID = null;
        startTime = 0;
        endTime = 0;
        latestEvent = null;

        releaseCaches();

        heartRateCache.clear();
        heartRates.clear();
        clearEvents();
        segments.clear();

        waveCache.clear();

        eventTracker.clear();
        secondaryEventTracker.clear();
        LogFile.write("EVENT: closeRecord-");
        Log.i("RecordDataCache", "EVENT: closeRecord-");

    }

    // 初始化心电分析算法
    public void initAnalysis(int keepaliveSeconds, long duration) {
        if (primaryAnalysisId == -1) {
            primaryAnalysisId = ecgAnalysis.initAnalysis(keepaliveSeconds);
        }
        if (secondaryAnalysisId == -1) { // 用来补分析丢失的数据
            secondaryAnalysisId = ecgAnalysis.initAnalysis(keepaliveSeconds);
        }
        this.analysisReady = duration > 10 * 1000; // 大于10秒，开始初始化缓存。
    }

    /**
     * Loads seconds 0 to 4 from the file into the wave cache, then feeds each of seconds 0 to 9
     * found in the cache to both analysis instances and skips missing ones. The 250 samples are
     * packed low byte first, so sample 0x0123 becomes 0x23, 0x01.
     */
    private void analyzeEcgSamples() {
        cacheWaves(0, 5);// 缓存5*250=1250个数据，及时计算心率值
        byte byteData[];
        for (int i = 0; i < 10; i++) {
            EcgWave ecgWave = waveCache.getWave(i);
            if (ecgWave == null) continue;

            byteData = new byte[500];
            for (int j = 0; j < 250; j++) {
                byteData[j * 2] = (byte) ecgWave.ecgData[j];
                byteData[j * 2 + 1] = (byte) (ecgWave.ecgData[j] >> 8);
            }

            ecgAnalysis.analysisWave(primaryAnalysisId, i, byteData, 0, 1);
            ecgAnalysis.analysisWave(secondaryAnalysisId, i, byteData, 0, 1);
        }
    }

    public boolean needsUpload() {
        return recordCache.needUpload();
    }

    /**
     * Empties each list and then the map, so list references held elsewhere also see no events.
     */
    private void clearEvents() {
        if (eventsByType == null || eventsByType.size() == 0) return;
        for (int i = 0; i < eventsByType.size(); i++) {
            ArrayList<Event> list = eventsByType.valueAt(i);
            list.clear();
        }
        eventsByType.clear();
    }

    /**
     * Sums the list sizes; an event with both a type and a feel sits in two lists and is counted
     * twice.
     */
    public int countEvents() {
        int count = 0;
        if (eventsByType == null || eventsByType.size() == 0) return 0;
        for (int i = 0; i < eventsByType.size(); i++) {
            ArrayList<Event> list = eventsByType.valueAt(i);
            count += list.size();
        }
        return count;
    }

    /**
     * Unless the record has full data and its ECG downloaded, the minutes come from the progress
     * map rather than the stored duration.
     */
    public int getDurationMinutes() {
        Record record = getCurrentRecord();
        if (record == null
                || record.getFulldataFlag() <= 0
                || !record.isEcgDownloaded())
            return segmentProgress.countHoleMinutes();
        else
            return (int) (record.getDuration() / 60);
    }

    /**
     * ORs together the types of every event that isHappen reports for the window, and takes the
     * feel of the last match with a nonzero low nibble. Returns null only when there are no events
     * at all; with no match it returns an event of type 0.
     */
    public Event getMergedEvent(int timeStamp, int gap) {
        Event event = new Event();

        if (eventsByType == null || eventsByType.size() == 0) return null;
        // 查询该时间段内发生的事件
        for (int i = 0; i < eventsByType.size(); i++) {
            ArrayList<Event> list = eventsByType.valueAt(i);
            for (Event item : list) {
                if (!item.isHappen(timeStamp, gap)) continue;

                event.type |= item.type;

                if ((item.feel & 0xf) != 0)
                    event.feel = item.feel;
            }
        }
        return event;
    }

    /**
     * Loads the record's stored events, heart rates and saved segments into the in-memory maps;
     * returns -1 for a null record, otherwise 0.
     */
    public int openLocalRecordDetail(Record record) {
        if (record == null) {
            LogFile.write("ERROR: openLocalRecordDetail record is NULL");
            return -1;
        }

        Event[] extEvents = record.getEvents();
        Log.v("RecordDataCache", "RelayEnd openLocalRecordDetail" + measureUID + "event  size=" + (extEvents == null ? 0 : extEvents.length));
        Log.i("RecordDataCache", "EVENT: openLocalRecordDetail" + measureUID + "event  size=" + (extEvents == null ? 0 : extEvents.length));
        addDeviceEvents(extEvents, false);
        LogFile.write("openLocalRecordDetail" + measureUID + "event  size=" + (extEvents == null ? 0 : extEvents.length));
        // 放入心率信息
        putHeartRates(record.getHeartRates());

        // 放入心电分段点信息
        List<EcgSegment> list = (new EcgSegmentDao()).queryByMeasureUid(record.getMeasureUID());
        if (list != null) {
            for (EcgSegment item : list) {
                segments.append(item.getSegmentId(), item);
            }
        }

        return 0;
    }

    /**
     * Keyed by timeStamp, so a second value for the same time replaces the first.
     */
    public void putHeartRate(int timeStamp, short heartRate) {
        HeartRate rate = new HeartRate();
        rate.timeStamp = timeStamp;
        rate.heartRate = heartRate;
        this.heartRates.put(timeStamp, rate);
    }

    public void putHeartRates(HeartRate[] rates) {
        if (rates == null)
            return;
        synchronized (this) {
            for (HeartRate item : rates) {
                heartRates.put(item.timeStamp, item);
                heartRateCache.addHeartRate(item);
            }
        }
    }

    // 每分钟一个心率值，每个值占2字节（高位在前）
    private byte[] generateHeartRateBytes() {

        int count = (int) (getRecordSeconds() / 60);
        byte[] result = new byte[count * 2];
        Arrays.fill(result, (byte) 0);

        int timeStamp;
        HeartRate rate;
        for (int i = 0; i < count; i++) {
            timeStamp = TimeUtil.encodeTimeCode(i * 60 * 1000);
            rate = heartRates.get(timeStamp);
            if (rate != null) {
                result[i * 2] = (byte) (rate.heartRate >> 8);
                result[i * 2 + 1] = (byte) rate.heartRate;
            }
        }
        return result;
    }

    /**
     * Uses endTime minus startTime when that is positive; otherwise uses the time since startTime,
     * capped at 86400 seconds.
     */
    private long getRecordSeconds() {
        long seconds = 0;
        seconds = (endTime - startTime) / 1000;
        if (seconds > 0) return seconds;
        seconds = (System.currentTimeMillis() - startTime) / 1000;
        if (seconds < 86400L) return seconds;
        return 86400L;
    }

    /**
     * Adds each event under the instance lock; addEvent also locks, and the lock is re-entrant.
     */
    public void addDeviceEvents(Event[] events, boolean addNew) {
        if (events == null)
            return;
        synchronized (this) {
            Log.d("RecordDataCache", "[device] Event length =" + events.length);
            for (Event event : events) {
                Log.d("RecordDataCache", "[device] Event event =" + TimeUtil.decodeTimeCode(event.timeStamp) / 1000);
                addEvent(event);
            }
        }
    }

    // 只会保存事件, 不会打开
    public void saveEvents(ArrayList<Event> events) {
        for (Event event : events) {
            boolean added = addEvent(event);
            if (added)
                eventCache.exportEventWaves(event, startTime);
        }
    }

    /**
     * 本地缓存蓝牙上传的心电事件，供心电显示和设备数据展示界面查询
     * 整个过程存在数据的合并与覆盖
     *
     * @param event
     * @return 事件被合并到已有事件时返回false
     */
    public boolean addEvent(Event event) {
        ArrayList<Event> list;
        boolean added = true;
        Event merged = null;
        synchronized (this) {
            if (event.type != 0) {  //普通事件类型
                list = eventsByType.get(event.type);
                if (list == null) {
                    list = new ArrayList<>();
                    eventsByType.put(event.type, list);
                }

                if (!containsEvent(list, event)) {
                    // get a merged event
                    merged = findOverlappingEvent(list, event);
                    if (merged != null) {
                        mergeEvents(event, merged);
                        added = false;
                    } else {
                        list.add(event);
                    }
                }
            }

            // Feel events go into a list keyed by 0xff00 OR the low nibble (feel 6 gives 0xff06);
            // only exact duplicates are skipped, with no merging.
            int feelType = (event.feel & 0xf);
            if (feelType != 0) {
                int sparseKey = 0xff00 | feelType;
                list = eventsByType.get(sparseKey);
                if (list == null) {
                    list = new ArrayList<Event>();
                    eventsByType.put(sparseKey, list);
                }

                if (!containsEvent(list, event))
                    list.add(event);
            }

            // This local end time shadows the static endTime field.
            int endTime = event.getEndTime();
            if (latestEvent == null || endTime > latestEvent.getEndTime())
                latestEvent = merged != null ? merged : event;
        }
        return added;
    }

    public Event getLastEvent() {
        return latestEvent;
    }

    /**
     * Two events count as the same only when both time stamp and duration match.
     */
    private boolean containsEvent(ArrayList<Event> list, Event event) {
        for (Event item : list) {
            if (item.timeStamp == event.timeStamp && item.duration == event.duration)
                return true;
        }
        return false;
    }

    /**
     * Returns the first item whose interval, converted from time code to milliseconds, overlaps
     * the event under isOverlapping.
     */
    private Event findOverlappingEvent(ArrayList<Event> list, Event event) {
        long eventBegin, eventEnd, itemBegin, itemEnd;
        for (Event item : list) {
            eventBegin = TimeUtil.decodeTimeCode(event.timeStamp);
            eventEnd = eventBegin + (event.duration * 1000);
            itemBegin = TimeUtil.decodeTimeCode(item.timeStamp);
            itemEnd = itemBegin + (item.duration * 1000);
            if (isOverlapping(eventBegin, eventEnd, itemBegin, itemEnd))
                return item;
        }
        return null;
    }

    /**
     * Widens target to the union of both spans and leaves source unchanged: source 10–20 s and
     * target 15–40 s give target start 10 s and duration 30 s. The duration is cast to short.
     */
    public static void mergeEvents(Event source, Event target) {
        long sourceBegin = TimeUtil.decodeTimeCode(source.timeStamp);
        long targetBegin = TimeUtil.decodeTimeCode(target.timeStamp);
        long sourceEnd = sourceBegin + (source.duration * 1000);
        long targetEnd = targetBegin + (target.duration * 1000);
        long begin = Math.min(sourceBegin, targetBegin);
        long end = Math.max(sourceEnd, targetEnd);

        target.timeStamp = TimeUtil.encodeTimeCode(begin);
        target.duration = (short) ((end - begin) / 1000);
    }

    /**
     * segmentId is a second offset. Returns null when none of the 30 preceding seconds is cached;
     * otherwise it tags the segment with the merged event type and feel found by getMergedEvent
     * with gap 15, saves it and replaces any segment with the same id.
     */
    public EcgSegment createSegment(int segmentId, byte segmentNote[]) {
        Log.v("RecordDataCache", "RelayEnd createSegment" + segmentId + "audio len =" + segmentNote);

        byte[] bytes = generateEcgSegmentBytes(segmentId);
        if (bytes == null) {
            return null;
        }
        EcgSegmentDao dao = new EcgSegmentDao();
        int timeStamp = TimeUtil.encodeTimeCode(segmentId * 1000);
        Event event = getMergedEvent(timeStamp, 15);

        EcgSegment segment = new EcgSegment();
        segment.setMeasureUID(measureUID);
        segment.setSegmentId(segmentId);
        segment.setStateFlag(1);
        segment.setEventType(event != null ? event.type : 0);
        segment.setFeelType(event != null ? event.feel & 0xf : 0);
        segment.setEcgSegments(bytes);
        segment.setBelongAccount(AccountProxy.getInstance()
                .getCurrentAccount());
        segment.setNote(segmentNote);
        segment.invalidate();
        dao.saveSegment(segment);
        segments.put(segmentId, segment);
        return segment;
    }

    public EcgWave getWave(Integer secondOffset) {

        return waveCache.getWave(secondOffset);

    }

    public HeartRate getHeartRate(Integer secondOffset) {
        return heartRateCache.getHeartRate(secondOffset);
    }

    public SparseArray<EcgSegment> segments = new SparseArray<EcgSegment>();

    /**
     * Clears the pending feel without creating a feel event.
     */
    public void resetFeel() {
        feelCount = feelStartTime = 0;
        pendingFeel = 0;
    }

    /**
     * Takes the 30 seconds before segmentId (segmentId 100 reads seconds 70 to 99). Missing
     * seconds are skipped and later ones move up, so the result can be shorter than 15000 bytes.
     * Returns null when no second was found.
     */
    private byte[] generateEcgSegmentBytes(int segmentId) {
        Log.v("RecordDataCache", "RelayEnd generateEcgSegmentBytes" + segmentId);
        short[] convertData = new short[7500]; // 30（秒）*250（每秒点数）
        int windowPoints = segmentId - 30;
        windowPoints *= 250; // 秒 (30*250 = 7500)
        int length = 0, lenthLine = 0;

        EcgWave ecgWave;
        for (int i = 0; i < convertData.length; i += 250) {
            // i steps by 250, so this is segmentId − 30 plus the second index within the window.
            int index = (i / 1 + windowPoints) / 250;
            ecgWave = waveCache.getWave(index);

            if (ecgWave == null) continue;

            for (int z = 0; z < 250; z++) {
                convertData[lenthLine + z] = ecgWave.ecgData[z];
            }


            lenthLine += 250;

        }


        Log.v("RecordDataCache", "RelayEnd generateEcgSegmentBytes result = " + lenthLine);

        byte[] byteTmp = null; // 目标byte数组

        if (lenthLine != 0) {
            length = lenthLine > 7500 ? 7500 : lenthLine;
            byteTmp = new byte[length * 2]; // 小端字序
            for (int i = 0; i < length; i++) {
                byteTmp[i * 2] = (byte) convertData[i];
                byteTmp[i * 2 + 1] = (byte) (convertData[i] >> 8);
            }
        }
        Log.v("RecordDataCache", "RelayEnd generateEcgSegmentBytes result = " + ByteCodec.toHex(byteTmp));
        return byteTmp;
    }

    ////////////////////////////////
    // 以下为实时流的数据处理
    ////////////////////////////////
    public static long startTime;
    public static long endTime;

    /**
     * Sets the start time and UID from the device state before createRecord. The result is null
     * when the cached record already has a record ID.
     */
    public Record addMachineState(MachineState state) {
        startTime = ByteCodec.decodeDate(state.startTime).getTime();
        measureUID = buildMeasureUID(startTime, deviceId);
        LogFile.write("EVENT: addMachineState: currentMeasureUID = " + measureUID + ", this=" + this + ", processid=" + android.os.Process.myPid());
        Record record = null;
        record = createRecord((short) (state.currentRecord), state.startTime);
        return record;
    }

    public void addVrg(VRG vrg) {
        // Acts only on time codes whose low 17 bits are all zero, then stores the heart rate and
        // rewrites the record.
        if ((vrg.timeStamp & 0x1ffff) == 0) {
            putHeartRate(vrg.timeStamp, vrg.heartRate);
            updateRecord(measureUID);
        }
    }

    /**
     * Moves the tracker's open events into the event maps, clears the tracker and persists the
     * record.
     */
    public void flushEvents() {
        ArrayList<Event> list = eventTracker.buildEventList();
        eventTracker.clear();
        saveEvents(list);
        updateRecord(measureUID);

    }

    /**
     * The duration is computed in seconds from the static start; nothing happens to the record
     * when none is open, but endTime is still set.
     */
    public void finishRecord() {
        endTime = System.currentTimeMillis();
        Record record = getCurrentRecord();
        if (record != null) {
            flushEvents();
            eventTracker.clear();
            uploader.reset();
            record.setDuration((endTime - startTime) / 1000);
            record.invalidate();
            recordCache.flush(record);
        }


    }

    /**
     * Returns null when no start time is set. A wave older than the last one is still stored,
     * cached and uploaded, but it is not analysed and null is returned.
     */
    public VRG analyzeWave(EcgWave wave, boolean isInit) {
        EcgResult result;
        short heartRate;
        int event;

        if (startTime <= 0) return null;
        int iQueueKey = TimeUtil.encodeTimeCode(wave.timeStamp * 1000);
        if (!initialized) {
            initFileCache(startTime);
        }

        eventCache.writeWave(wave); //将所有数据存入了前面创建的文件里面
        waveCache.addWave(wave);
        uploader.uploadBlock(wave);

        if (isInit)
            segmentProgress.onWaveSave(wave.timeStamp);
        else
            segmentProgress.onWave(wave.timeStamp);

        //如果这个点的时间在previous记录之前，出错了直接退出
        if (wave.timeStamp < lastWaveTime) {
            return null;
        }

        //如果两个点的时间出现了断点，记录断点后的起始时间
        if (wave.timeStamp != lastWaveTime + 1)
            waveGapStart = wave.timeStamp;
        else if (wave.timeStamp > waveGapStart + 6)
            waveGapStart = 0;

        lastWaveTime = wave.timeStamp;

        byte byteData[] = new byte[500];
        for (int j = 0; j < 250; j++) {
            byteData[j * 2] = (byte) wave.ecgData[j];
            byteData[j * 2 + 1] = (byte) (wave.ecgData[j] >> 8);
        }
        result = ecgAnalysis.analysisWave(primaryAnalysisId, wave.timeStamp,
                byteData, 0, 1);
        heartRate = result == null ? -1 : (short) result.heartRate;
        event = result == null ? 0 : result.event;

        Log.v("RecordDataCache", "wave [" + wave.timeStamp + "], heartrate=[" + heartRate + "], event=[" + event + "]");

        HeartRate rate = new HeartRate();
        rate.timeStamp = iQueueKey;
        rate.heartRate = heartRate;

        eventCache.writeHeartRate(wave.timeStamp, heartRate);
        heartRateCache.addHeartRate(rate);
        // The last second of each minute supplies the minute's rate, keyed by the minute start:
        // second 119 is stored under encodeTimeCode(60000).
        if (wave.timeStamp % 60 == 59) {
            rate.timeStamp = TimeUtil.encodeTimeCode((wave.timeStamp - 59) * 1000);
            heartRates.put(rate.timeStamp, rate);
        }

        // Flag 16 marks electrode drop and 0x20 marks analysis quality below 70.
        int flags = wave.drop ? 16
                : 0x00;
        flags |= result != null && result.quality < 70 ? 0x20
                : 0x00;

        ArrayList<Event> list = eventTracker.update(wave.timeStamp, event,
                flags, result == null ? 0 : result.eventDelay);


        // Events closed by the tracker are saved at once. Otherwise every 15th second the open
        // events are added and written, and the tracker is cleared.
        if (list.size() > 0) {
            saveEvents(list);

            for (Event item : list)
                eventCache.writeEvent(item);

            updateRecord(measureUID);
        } else if (wave.timeStamp % 15 == 0) {
            list = eventTracker.buildEventList();
            if (list.size() > 0) {
                for (Event item : list) {
                    addEvent(item);

                    eventCache.writeEvent(item);
                }
                updateRecord(measureUID);
            }
            eventTracker.clear();
        }

        if (pendingFeel != 0) {
            if (feelStartTime == 0) feelStartTime = wave.timeStamp;

            // Fires once the wave is 15 seconds past the feel start.
            if (wave.timeStamp >= feelStartTime + 15) {
                Event feelEvent = new Event();
                feelEvent.timeStamp = TimeUtil
                        .encodeTimeCode(feelStartTime * 1000);
                feelEvent.feel = pendingFeel;
                feelEvent.duration = 15;
                addEvent(feelEvent);
                eventCache.writeEvent(feelEvent);

                feelCount = 0;
                pendingFeel = 0;
                feelStartTime = 0;

            }
        }

        // Frame layout: time code at 0, feel count at 4, heart rate at 8, then every third of the
        // first 249 samples (83 samples, low byte first) from byte 13, ending at 13 + 166 = 179.
        byte byteFrame[] = null;
        byteFrame = new byte[179];
        ByteCodec.writeInt(iQueueKey, byteFrame, 0);
        ByteCodec.writeInt(feelCount, byteFrame, 4);
        ByteCodec.writeShort(heartRate, byteFrame, 8);
        for (int j = 0; j < 249; j++) {
            if (j % 3 == 0) {
                byteFrame[13 + (j / 3) * 2] = (byte) wave.ecgData[j];
                byteFrame[13 + (j / 3) * 2 + 1] = (byte) (wave.ecgData[j] >> 8);
            }
        }
        VRG vrg = new VRG(byteFrame, 0, byteFrame.length);
        if (result != null) vrg.quality = result.quality;
        vrg.event = event;
        vrg.electrodeDrop = wave.drop;

        return vrg;
    }

    /**
     * Loads length seconds from the file store into the wave cache, then loads the matching heart
     * rates.
     */
    public void cacheWaves(int timeStamp, int length) {
        int i = 0;
        EcgWave wave = null;
        for (i = 0; i < length; i++) {
            wave = eventCache.readWave(timeStamp + i);
            waveCache.addWave(wave);
        }
        cacheHeartRates(timeStamp, length);
    }

    /**
     * Records with a positive full-data flag skip this; when rates exist, length entries are read
     * from the returned array.
     */
    public void cacheHeartRates(int timeStamp, int length) {
        Record record = getCurrentRecord();
        if (record.getFulldataFlag() > 0) return;

        HeartRate[] rates = eventCache.readHeartRates(timeStamp, length);
        if (rates == null) return;

        for (int i = 0; i < length; i++)
            heartRateCache.addHeartRate(rates[i]);
    }

    /**
     * windowNumber is in milliseconds; the start is kept in whole seconds.
     */
    public void startFeel(int windowNumber) {
        pendingFeel = 6;
        feelStartTime = windowNumber / 1000;
    }


    /**
     * 用第二路分析重新分析该分钟（及其后12秒）的波形，保存心率和事件
     */
    @Override
    public void onMinuteSaved(int minute) {
        int timeStamp = 0;
        EcgWave ecgWave = null;
        byte[] byteData;
        ArrayList<Event> list;
        HeartRate rate = null;
        EcgResult result = null;
        short heartRate = 0;
        int event = 0;
        int flags = 0;
        int start = 0;

        start = minute * 60;
        secondaryEventTracker.clear();

        for (int i = 0; i < 60 + 12; i++) {
            timeStamp = start + i;
            ecgWave = waveCache.getWave(timeStamp);
            if (ecgWave == null) {
                Log.e("RecordDataCache", "ERROR wave " + timeStamp);
                continue;
            }

            byteData = new byte[500];
            for (int j = 0; j < 250; j++) {
                byteData[j * 2] = (byte) ecgWave.ecgData[j];
                byteData[j * 2 + 1] = (byte) (ecgWave.ecgData[j] >> 8);
            }

            result = ecgAnalysis.analysisWave(secondaryAnalysisId,
                    ecgWave.timeStamp, byteData, 0, 1);
            heartRate = result == null ? -1 : (short) result.heartRate;
            event = result == null ? 0 : result.event;

            rate = new HeartRate();
            rate.timeStamp = TimeUtil.encodeTimeCode(timeStamp * 1000);
            rate.heartRate = heartRate;

            //写入每秒钟的结果，方便之后取数据
            eventCache.writeHeartRate(timeStamp, heartRate);
            heartRateCache.addHeartRate(rate);

            if (ecgWave.timeStamp % 60 == 59) {
                eventCache.writeHeartRate(timeStamp, heartRate);

                // Rounds down to the minute start (179 becomes 120); the loop recomputes timeStamp
                // from start + i on the next pass.
                timeStamp = timeStamp - timeStamp % 60;

                eventCache.writeHeartRate(timeStamp, heartRate);

                rate.timeStamp = TimeUtil.encodeTimeCode(timeStamp * 1000);
                heartRates.put(rate.timeStamp, rate);
            }

            flags = ecgWave.drop ? 16 : 0x00;
            flags |= result != null && result.quality < 70 ? 0x20 : 0x00;


            list = secondaryEventTracker.update(start + i, event, flags,
                    result == null ? 0 : result.eventDelay);// 实时更新所有数据

            saveEvents(list);

            for (Event item : list)
                eventCache.writeEvent(item);
        }
        list = secondaryEventTracker.buildEventList();
        saveEvents(list);

        for (Event item : list)
            eventCache.writeEvent(item);

    }

}
