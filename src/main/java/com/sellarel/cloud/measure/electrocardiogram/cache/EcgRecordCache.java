/*
 * Holds the working state of one open ECG measurement in memory, next to file caches that persist
 * Record and EcgSegment objects. That state is heart rates, events and segments keyed by time or
 * id, plus caches of realtime and segment waveform slices. One lazily created instance is shared,
 * while the open record's uid and its start and end times sit in static fields. startRecord or
 * openRecord bind the open uid first; then onVrgReceived feeds live data, and when 60 s of device
 * time have passed since the last stored heart rate it stores one and rewrites the record through
 * updateRecord. createSegment assembles segment slices into bytes, saves the segment and calls
 * computeEventCount, which writes summed counts into the open record, so an open record must
 * exist.
 */
package com.sellarel.cloud.measure.electrocardiogram.cache;

import android.util.Log;
import android.util.SparseArray;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.electrocardiogram.EcgSettings;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.data.bean.java.MachineState;
import com.sellarel.mcloud.data.bean.java.VRG;
import com.sellarel.mcloud.util.ByteCodec;
import com.sellarel.mcloud.util.MeasureUidUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 数据缓存模块。缓存记录其中所需的波形数据,事件，心率，片段等，
 * 缓存文件有硬盘缓存与内存缓存两种，记录对象生成后保存在硬盘缓存中，事件，心率，片段，波形保存在内存中，
 */
public class EcgRecordCache {
    private static final String TAG = "RecordDataCache";

    private static EcgRecordCache instance;

    /**
     * 硬盘文件缓存
     */
    private RecordCache recordCache = new RecordCache();// 记录对象的文件缓存区
    private EcgSegmentCache segmentDao = new EcgSegmentCache();// 片段对象的文件缓存区

    /**
     * Records keyed by measure uid; filled by cacheRecord and createRecord and read by addRecords,
     * updateRecord, openRecord and getRecord, and not emptied by reset.
     */
    public HashMap<String, Record> recordsByUid = new HashMap<>(); // 缓存区
    // 心率
    public SparseArray<HeartRate> heartRates = new SparseArray<>();// 心率缓存表
    // 事件标志:事件与触发
    public SparseArray<Event> events = new SparseArray<>();
    /**
     * Keyed by segment id, where id N covers the offset N * 30000 from the record start (see
     * createSegment and splitSegmentAt).
     */
    public SparseArray<EcgSegment> segments = new SparseArray<>();// 片段表：包含所有加载到内存的事件和片段的
    // 当前缓存对象:唯一标识
    private static String openRecordUid;

    /** 当前记录的ID */
    public static int recordId;
    /**
     * Set by openRecord to start plus duration in ms, or by markEndTime to the wall clock; reset
     * returns it to 0.
     */
    public static long recordEndTime;// 记录的结束时间
    /**
     * Milliseconds; startRecord takes it from the decoded device start time, openRecord from the
     * measure time in seconds, and createSegment adds segment offsets to it.
     */
    public static long recordStartTime;//实时数据的开始时间，用于心率放回
    /**
     * buildMeasureUid takes the first six characters, so a shorter id makes uid building throw.
     */
    public static String deviceId = "AABBCC";//全局变量

    /**
     * Attaches the account current at construction to the record file cache; attachAccount can
     * replace it later.
     */
    private EcgRecordCache() {
        recordCache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static EcgRecordCache getInstance() {
        if (instance == null) {
            instance = new EcgRecordCache();
        }
        return instance;
    }

    public void attachAccount(Account account) {
        recordCache.setAccountAttached(account);
    }

    /**
     * Only uids built after this call use the new id; records already cached keep their old uids.
     */
    public static void setDeviceId(String deviceId){
        EcgRecordCache.deviceId = deviceId;
        Record.setDeviceID(deviceId);
    }


    /**
     * Null is ignored; a record with an already cached uid replaces the earlier one.
     */
    public void cacheRecord(Record xmRecord) {
        if (xmRecord == null) {
            return;
        }

        recordsByUid.put(xmRecord.getMeasureUID(), xmRecord);
    }

    /**
     * Raw timestamp of the heart rate last stored by onVrgReceived; it is compared only after
     * decodeTimeCode, and 0 means none since reset or a time jump back.
     */
    private static int lastHeartRateTime; // 最后一次添加的心率时间


    /**
     * 创建全部状态为待交心电对象，
     * @param records
     */
    public synchronized void addRecords(Record[] records) {
        Record record;
        String measureUid;
        // Each device record gets its uid from its measure time, given in seconds and turned into
        // ms; records whose uid is not already in recordsByUid are skipped, so this only updates
        // known records.
        for (int i = 0; i < records.length; ++i) {
            record = records[i];
            Log.v(TAG," Record[" + i + "] = " + record.deviceRecordId +", duration ="+(record.getRecordDuration() ));
            measureUid =buildMeasureUid(record.getMeasureTime()*1000 ,deviceId);
            record.setMeasureUID(measureUid);
            if (null != recordsByUid.get(measureUid) ) {
                Record storeRecord = recordsByUid.get(measureUid);
                // The file copy supplies the persisted id and, below, the stored event counts,
                // which the in-memory object may lack.
                Record temp = recordCache.read(measureUid) ;
                if(null!=temp ) {
                    storeRecord.setId(temp.getId());
                }
                storeRecord.setRecordUId(record.deviceRecordId);//设备用户ID
                storeRecord.setRecordDuration(record.getRecordDuration());
                // Only a longer duration from the device leads to a rewrite; otherwise the id and
                // device fields change in memory only and nothing is flushed.
                if(storeRecord.getDuration() < record.getRecordDuration()){
                    storeRecord.setDuration();
                    storeRecord.invalidate();
                    if (null != temp) {
                        storeRecord.setSegmentEventTimes(temp.getSegmentEventTimes());
                        storeRecord.setSegWarningTimes(temp.getSegWarningTimes());
                        storeRecord.setSegmentFeelTimes(temp.getSegmentFeelTimes());
                    }
                    storeRecord.setActionFlag(record.getActionFlag());
                    storeRecord.setStateFlag(record.getStateFlag());
                    Log.v(TAG, "zsg record addRecords count=" + storeRecord.getSegmentEventTimes()+"origin = "+(null != temp ? String.valueOf(temp.getSegmentEventTimes()) : "null"));
                    recordCache.flush(storeRecord);
                }

                Log.v(TAG,
                        "update record " + measureUid + ", record id =" + storeRecord.deviceRecordId + ", to duration" + storeRecord.getRecordDuration()+
                          "record=" + storeRecord
                );

            }
        }
    }


    /**
     * 创建方法：文件缓存区中已有此记录时只更新设备记录ID并返回null，否则生成新的数据对象。
     * @param recordIndex
     * @param startTime
     * @return
     */
    private synchronized Record createRecord(short recordIndex ,long startTime) {
        Record record;
        // startTime holds the device's encoded date; it is decoded to ms so the uid matches the
        // one startRecord builds.
        String measureUid = buildMeasureUid(ByteCodec.decodeDate( (int) startTime).getTime( ) ,deviceId);
        record = recordCache.read(measureUid); // 从文件里面寻找此Uid的对象，Delete后才不能够再读取到。
        // 已经存在此记录，前台不应该去创建的数据信息。
        if(null != record) {
            record.deviceRecordId = recordIndex;
            recordsByUid.put(measureUid, record);
            return null;
        }
        Record item = recordCache.read(measureUid);
        // A new record is built for the current account with fixed action, state and type flags,
        // invalidated and written before being read back.
        if(null ==item) {// 当前没有此记录，说明是第一次提交，
            item = new Record ();
            item.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
            item.setActionFlag(1001);
            item.setStateFlag(1);
            item.deviceRecordId = recordIndex;
            item.setMeasureUID(measureUid);
            item.setDcgType(6);
            item.invalidate();
            recordCache.flush(item);// 文件缓存记录对象
            Log.v(TAG, "zsg record addRecords count=" + item.getSegmentEventTimes());
            // The read-back copy is what gets cached, so it carries whatever the file cache filled
            // in on flush, such as the id; the recorder's index is not stored and is set again.
            item = recordCache.read(item.getMeasureUID()); // 从文件里面缓存的对象，补充唯一标识的信息，
            item.deviceRecordId = recordIndex;
        }

        // Caching under the uid lets getCurrentRecord find it, since startRecord has already set
        // openRecordUid to the same value.
        cacheRecord(item);

        Log.v(TAG, "create record " + measureUid + ", record id =" + recordIndex);

        return item;
    }

    /**
     * Formats the ms time with the default time zone and appends six device characters; with the
     * default id the uid is 14 digits followed by AABBCC, so two starts in the same second on one
     * device share a uid.
     */
    private String buildMeasureUid(long measureTime,String deviceId) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String utcStartTime = sdf.format(new Date(measureTime));
        return utcStartTime + deviceId.substring(0, 6);
    }

    public boolean needUpload() {
        return recordCache.needUpload();
    }


    /**
     * 开始记录
     *
     * @param recordInfo
     * @return
     */
    public Record startRecord(MachineState recordInfo) {
        // Start time and open uid are set before createRecord; no reset happens here, so earlier
        // in-memory heart rates and events stay unless reset was called before.
        recordStartTime = ByteCodec.decodeDate(recordInfo.startTime).getTime();
        openRecordUid = buildMeasureUid(recordStartTime,deviceId);
        return createRecord((short) recordInfo.currentRecord ,recordInfo.startTime);

    }

    /**
     * 测量完成，更新对象时候：更新仪器中的完整时长数据
     *
     * @param measureUid
     */
    public synchronized Record updateRecord(String measureUid) {
        // Returns null for an uncached uid without writing anything; otherwise it rebuilds the
        // event list and per-minute heart rates from memory and flushes the record.
        Log.v(TAG,"RelayEnd updateRecord" + openRecordUid);
        Record xmRecord = recordsByUid.get(measureUid);
        if (null== xmRecord) {// 刚开始，不存在，没有创建，otherwise 创建方法中已经缓存了UID 对象
            return null;
        }
        //设置ID，userID，recordID有可能设置的不对，但是唯一性不变。
        Record temp = recordCache.read(measureUid) ;
        // Takes the persisted id from the file copy so the flush targets the stored record.
        if(null!=temp ) {
            xmRecord.setId(temp.getId());
        }
        Log.v(TAG,"RelayEnd generateEventBytes" + openRecordUid);
        byte[] eventBytes = Event.writeSparseArray(events);
        byte[] heartBytes = generateHeartRateBytes();
        if (null == heartBytes) {
            return null;
        }
        xmRecord.setActionFlag(1001);
        xmRecord.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
        xmRecord.setDcgType(6);
        xmRecord.setEventList(eventBytes);//事件
        xmRecord.setHeartThumbnail(heartBytes);//各分钟心率值
        // Duration is recomputed and the record invalidated before flush, in that order, as in
        // addRecords and createRecord.
        xmRecord.setDuration();
        Log.e(TAG, "0605 [2] heartBytes duration= " + xmRecord.getDuration());
        xmRecord.invalidate();
        recordCache.flush(xmRecord);//文件
        Log.v(TAG, "zsg record updateRecord count=" + xmRecord.getSegmentEventTimes());
        return xmRecord;
    }

    /**
     * 从存入中读取对象
     *
     * @param xmUid 对象唯一标识
     * @return
     */
    public Record getRecord(String xmUid) {
        // A null uid returns null without looking up the map.
        if (xmUid == null) {
            return null;
        }

        return recordsByUid.get(xmUid);
    }

    /**
     * Null when no record is open, after reset, or when the open uid was never cached.
     */
    public Record getCurrentRecord() {
        return getRecord(openRecordUid);
    }


    /**
     * 按钮操作：读取本地内存数据
     *
     * @param measureUid
     * @return
     */
    public Record openRecord(String measureUid) {
        // An unknown uid returns null and leaves the current state untouched; a known one wipes
        // all in-memory data first through reset.
        Log.v(TAG, "[record] open record +" + measureUid);
        Record record = recordsByUid.get(measureUid);
        if (null == record) {
            return null;
        }
        reset(); // 重置对象
        openRecordUid = measureUid;// 绑定测量唯一对象
        // Measure time is in seconds; for example 1000 s gives a start of 1,000,000 ms, and a 60 s
        // duration then gives an end of 1,060,000 ms.
        recordStartTime = record.getMeasureTime() * 1000l;// 设置测量启动的开始时间。
        // 绑定结束的时间
        if (record.getDuration() > 0) {// 回放图形
            recordEndTime = recordStartTime + record.getDuration() * 1000;// 时间戳单位需要秒转化为毫秒
        }
        // Must come after openRecordUid is set, because loadRecord ends in computeEventCount,
        // which works on getCurrentRecord rather than on the argument.
        loadRecord ( record ); //加载心电数据
        return record;
    }

    /**
     * 重置系统： 1.有开始测量对象，清零 ；2>有打开等待对象，清零；重新覆盖该数据就行，
     */
    public synchronized void reset() {
        // Clears the open uid, times, heart rate, maps and both slice caches, but not
        // recordsByUid, recordId or the file caches.
        openRecordUid = null;
        recordStartTime =0;
        recordEndTime = 0;
        heartRate = 0;
        lastHeartRateTime = 0;
        heartRates.clear();
        events.clear();
        segments.clear();
        realtimeSlices.clear();
        segmentSlices.clear();
    }


    /**
     * 缓存内存中的片段数据到文件中
     */
    public void saveCompletedSegments() {
        // Uses its own EcgSegmentCache rather than the field; segments from createSegment start at
        // flag 1 and are saved there, so only flag 2 segments are written here.
        EcgSegmentCache segmentDao = new EcgSegmentCache();
        int size = segments.size();
        EcgSegment segment;
        for (int i = 0; i < size; ++i) {
            segment = segments.valueAt(i);
            if (segment.getStateFlag() == 2) {
                segmentDao.saveSegment(segment);
            }
        }
    }

    /**
     * 直接导入心电数据
     *
     * @param record
     * @return 失败返回 ： -1，完成返回 0
     */
    public int loadRecord(Record record) {
        // Returns -1 for null; otherwise merges the record's events and heart rates into memory,
        // loads its segments from file and recounts events.
        if (null == record) {
            return -1;
        }

        addEvents(record.getEvents(), false);
        addHeartRates(record.getHeartRates());
        List<EcgSegment> segmentList = segmentDao.readSegments(record.getMeasureUID());
        if (null != segmentList) {
            for (EcgSegment segment : segmentList) {
                // SparseArray.append is fastest when ids arrive in increasing order and still
                // places others correctly.
                segments.append(segment.getSegmentId(), segment);
            }
        }

        computeEventCount(); // 紧接着文件中的事件和片段重新计算事件个数。
        Log.v(TAG, "zeg XmEventAllCount = " + getTotalEventCount() + ",segments size="+(null != segmentList ? segmentList.size() : 0) +", record id=" + record.getMeasureUID());
        return 0;
    }


    /**
     * Filled by onVrgReceived and read through getSlice with type 1; segmentSlices is filled by
     * addSlice and splitSegmentSlices and read with type 3 and by generateEcgSegmentBytes.
     */
    private EcgSliceCache realtimeSlices = new EcgSliceCache();// 实时波形的缓存池对象 <key: timestamp ,波形对象>
    private EcgSliceCache segmentSlices = new EcgSliceCache(); // 历史片段的缓存池对象

    /**
     * 添加心率数据
     *
     * @param timestamp 时间戳
     * @param heartRate 心率
     */
    public void addHeartRate(int timestamp, short heartRate) {
        HeartRate hr = new HeartRate();
        // Timestamps below 65536 are stored with a heart rate of 0; a second value at the same
        // timestamp replaces the first.
        if (timestamp < 65536) {
            heartRate = 0;
        }
        hr.timeStamp = timestamp;
        hr.heartRate = heartRate;

        heartRates.put( hr.timeStamp, hr);
    }

    public void addHeartRates(HeartRate[] heartRates) {

        if (heartRates == null) {
            return;
        }

        synchronized (this) {
            HeartRate heartRate;
            for (int i = 0; i < heartRates.length; ++i) {
                heartRate = heartRates[i];
                // Same rule as addHeartRate, but it changes the passed objects themselves before
                // storing them.
                if (heartRate.timeStamp < 65536) {
                    heartRate.heartRate = 0;
                }
                this.heartRates.put(heartRate.timeStamp, heartRate);
            }
        }
    }

    /**
     * Looks up minute i at encodeTimeCode(60000 * i) for i from 0 to size - 1, writing two bytes
     * for each minute found, in order, high byte first. For example, 72 bpm gives 0x00, 0x48. The
     * array is cut to twice the number of minutes found.
     */
    private byte[] generateHeartRateBytes() {
        int size = heartRates.size();
        byte[] results = new byte[size * 2];
        HeartRate heartRate ;
        int timeCode;
        int heartRateValueGot =0;
        // Only as many minutes are probed as rates are stored: with rates at minutes 0, 1 and 3,
        // size 3 probes minutes 0 to 2, finds two and returns 4 bytes, so minute 3 is left out.
        for (int i = 0; i < size; ++i) {
            timeCode=TimeUtil.encodeTimeCode( 60000 * i);
            heartRate = heartRates.get( timeCode );
            if(null != heartRate){
                results[2 * heartRateValueGot] = (byte) (heartRate.heartRate >> 8);
                results[2 * heartRateValueGot + 1] = (byte) (heartRate.heartRate);
                heartRateValueGot++;
            }
        }
        Log.v(TAG,"<<>>#heartrate real len= "+heartRateValueGot);
        // Trims the array when some probed minutes had no rate.
        if(heartRateValueGot != size) {
            byte[] results_new = new byte[heartRateValueGot * 2];
            System.arraycopy(results ,0 ,results_new ,0  ,heartRateValueGot * 2 );
            return results_new;
        }else {
            return results;
        }

    }

    /**
     * 添加事件
     *
     * @param timestamp 时间戳
     * @param eventType 事件标志
     * @param feelType  感觉标志
     */
    public synchronized void addEvent(int timestamp, int eventType, int feelType) {
        // Entries with neither event nor feel, and timestamps of 0 or less, are dropped.
        if(eventType == 0 && feelType == 0) {
            return;
        }
        if(timestamp <=0){
            return;
        }
        Event xmEvent = events.get(timestamp);// 查看此时间事件是否存在
        Event newEvent = new Event();
        newEvent.timeStamp =timestamp;
        if(null == xmEvent) {
            newEvent.type = eventType;
            newEvent.feel = (byte) feelType;
        }else {
            newEvent.type = eventType | xmEvent.type;
            newEvent.feel = (byte) (feelType==0? xmEvent.feel : feelType);// 已存在的不为0
        }
        events.put(newEvent.timeStamp, newEvent);
    }

    public void addEvents(Event[] events, boolean clear_p) {
        if (events == null) {
            return;
        }

        synchronized (this) {
            Log.d(TAG, "[device] Event length =" + events.length);
            for (Event event : events) {
                Log.d(TAG, "[device] Event event =" + event.timeStamp);
                // Unlike addEvent, an event at an existing timestamp replaces the old one without
                // merging; timestamps of 0 or less are skipped.
                if (event.timeStamp > 0) {
                    this.events.put(event.timeStamp, event);
                }
            }
        }
    }

    /**
     * Clears only heart rates and events; segments, slices and the open record stay.
     */
    public void clearHeartRateAndEvents() {
        synchronized (this) {
            synchronized (this) {
                heartRates.clear();
                events.clear();
            }
        }
    }

    public EcgSegment getSegment(short segmentId) {
        return segments.get(segmentId);
    }

    /**
     * 创建片段对象，再已经确定事件发生时候调用的方法。
     *
     * @param segmentId
     * @param otherCacheInfo  备用字段
     * @return
     */
    public EcgSegment createSegment(short segmentId, byte[] otherCacheInfo) {
        // Returns null when no slice exists at the segment's first key; otherwise saves the
        // segment to file, caches it under its id, replacing any earlier one, and recounts events.
        Log.v(TAG,"zeg RelayEnd createSegment"+segmentId+", measure uid=" + openRecordUid);
        // 生成衍生对象ecgBytes
        byte[] ecgBytes = generateEcgSegmentBytes(segmentId);
        if (null == ecgBytes) {
            return null;
        }

        EcgSegmentCache segmentDao = new EcgSegmentCache();
        /*  片段对象的定义:将前面处理的衍生数据封装进去 */
        long capturing = segmentId * 30000;// 片段的起始时间偏移
        int timeStamp = TimeUtil.encodeTimeCode( capturing );
        // Only an event stored exactly at the encoded segment start sets the segment's event and
        // feel type.
        Event event = events.get(timeStamp);
        EcgSegment entity = new EcgSegment();
        entity.setMeasureUID(MeasureUidUtil.createMeasureUID(recordStartTime+capturing));// 设置系统的UID
        entity.setEcgMeasureUID( openRecordUid );
        entity.setSegmentId(segmentId); // 第N个片段
        entity.setStateFlag(1);// 新建时状态标志
        entity.setActionFlag(1001);
        entity.setEventType(event != null ? event.type : 0);// 类：直接事件类型
        entity.setFeelType( event != null ? event.feel : 0);// 类： 触发标志
        entity.setEcgSegments(ecgBytes);// ecg
        entity.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());// 归属账号id
        entity.setNote(otherCacheInfo);// 备用字段
        entity.invalidate();

        segmentDao.saveSegment(entity);// 将此文件写入文件
        segments.put(segmentId, entity);// 将此文件写入缓存池

        computeEventCount();// 抓拍时候，计算下事件个数
        return entity;
    }


    /** 计算事件的次数 */
    public void computeEventCount() {

        int eventCount =0;
        int warningCount = 0;
        int feelCount =0;

        // No null check: this needs an open, cached record.
        Record record = getCurrentRecord();
        int count = record.getFulldataFlag();// 对象的标志：0:片段；1 ：full

        // Flag 0 sums over the loaded segments; any other value takes the record's own totals and
        // leaves the warning count at 0.
        if (0 == count) {// 遍历片段计算
            count = segments.size();//计算所有片段的事件数
            EcgSegment segment;
            for (int i = 0; i < count; i++) {
                segment = segments.valueAt(i);
                warningCount+=segment.getWarningCount();
                eventCount += segment.getEventCount();
                // Counts one per segment with a nonzero feel type, however many feels it holds.
                feelCount += segment.getFeelType() ==0 ?0:1;
            }
        }else {// 1:是解析完成的数据，那么直接读取就可以了。
            eventCount = record.getEventTimes();
            feelCount = record.getFeelTimes();
        }
        record.setSegWarningTimes(warningCount);
        record.setSegmentEventTimes(eventCount);
        record.setSegmentFeelTimes(feelCount);
        // Persists the record and copies its id to the static recordId.
        recordCache.persist(record);// 跟新了，在持久给文件，并刷新内存
        recordId =record.getId();
        Log.v(TAG, "zsg record computeEventCount warningCount = _ID"+record.getId()+"," + warningCount +",feel ="+feelCount + "evt =" + eventCount);
        try {
            Log.v(TAG, "zsg record zeg computeEventCount warningCount =" + record.getBelongAccount().getId() );
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /** 真正显示出图标的总次数 */
    public int getTotalEventCount() {
        Record record = getCurrentRecord();
        // Sum of segment event and feel counts from the last computeEventCount; 0 with no open
        // record.
        return record==null? 0 : record.getSegmentEventTimes()+record.getSegmentFeelTimes();
    }

    /**
     * Latest value from onVrgReceived; reset sets it back to 0.
     */
    private int heartRate = 0; // 当前实时心率

    public int getHeartRate() {
        return heartRate;
    }

    /**
     * 将填充的片段数据缓存进去，
     *
     * @param timestamp
     * @return
     */
    public boolean splitSegmentAt(int timestamp) {
        // A timestamp of 95000 gives id 3; false when that segment is not loaded or its data is
        // too short.
        short segmentId = (short) (timestamp / 30000);
        EcgSegment segment = segments.get(segmentId);
        return (null != segment && splitSegmentSlices(segment));
    }


    /**
     * 添加片段波形切片
     * @param slice
     */
    public void addSlice(EcgSlice slice) {
        synchronized (this) {
            // The key goes through EcgSliceCache.put, which stores it under a converted time.
            segmentSlices.put(Integer.valueOf(slice.timeStamp), slice);
        }
    }


    /**
     * 回调读取文件中的数据，加载到图形的缓存中
     * @param segment
     * @return
     */
    public boolean splitSegmentSlices(EcgSegment segment) {
        // Re-reads the segment from file, needs at least 15000 ECG bytes, cuts them into slices of
        // interval 90 or 120 depending on fast mode, and then replaces the bytes on the read-back
        // object with a one-byte array.
        int interval = EcgSettings.fastMode ? 90 : 120;
        EcgSegment db = segmentDao.findSegment(segment.getEcgMeasureUID(), segment.getSegmentId());// 从文件缓存重新读取的对象
        byte[] ecgBytes = db.getEcgBytes();// 读取原始心电数据
        if (null != ecgBytes && ecgBytes.length >= 15000) {
            EcgSlice[] slices = db.toSlice(db.getChanel(),interval);
            for (EcgSlice slice : slices) {
                segmentSlices.put( slice.timeStamp, slice);
            }
            db.setEcgSegments(new byte[1]);
        }else{return false;}

        return true;
    }



    /**
     *从缓存中获取整个切片
     * @param timestamp
     * @param type 1：实时波形；3：片段波形
     * @return
     */
    public EcgSlice getSlice(Integer timestamp, int type) {
        // Types other than 1 and 3 return null.
        return type == 1 ?
                realtimeSlices.get( timestamp) :
                type == 3 ?
                    segmentSlices.get(timestamp) : null;
    }



    /**
     * 组合一个完整的片段的心电数据
     * @param segmentId
     * @return
     */
    private byte[] generateEcgSegmentBytes(short segmentId) {
        Log.v(TAG, "RelayEnd generateEcgSegmentBytes" + segmentId);
        // Up to 22500 samples; each slice adds half its length, 90 in fast mode or 120 otherwise.
        short[] ecgDatas = new short[22500];

        int timeStamp = 0;
        byte[] results = null;

        EcgSlice slice;
        int result = 0;
        int sliceLength = EcgSettings.fastMode ? 180 : 240;

        // Slice keys start at segmentId * 7500; in normal mode, segment 2 looks up 15000, 15040,
        // 15080 and so on, because i grows by 120 and the key by i / 3.
        timeStamp = segmentId * 30 * 250;

        for (int i = 0; i < 22500; i += sliceLength / 2) {

            slice = segmentSlices.get(Integer.valueOf( timeStamp + i /3 ));
            if (null == slice) {
                // The first missing slice ends assembly, so a gap cuts the segment short there.
                break;
            }
            // 复制
            System.arraycopy(slice.ecgChanel, 0, ecgDatas, i,  Math.min(sliceLength / 2, 22500 - i) );
            // In normal mode the last step starts at 22440 and copies 60 samples, so the total
            // stays at 22500.
            result += Math.min(sliceLength / 2, 22500 - i)  ;
        }
        Log.v(TAG, "zeg RelayEnd generateEcgSegmentBytes result = " + result);
        if (0 != result) {
            result = result > 22500 ? 22500 : result;// 限制大小
            results = new byte[result * 2];
            for (int i = 0; i < result; ++i) {
                // Little-endian: the sample 300 (0x012C) becomes 0x2C then 0x01.
                results[2 * i] = (byte) (ecgDatas[i]);
                results[2 * i + 1] = (byte) (ecgDatas[i] >> 8);
            }
        }
        Log.v(TAG, "RelayEnd generateEcgSegmentBytes result = " + ByteCodec.toHex(results));
        return results;
    }

    /** 标记记录结束时间 */
    public void markEndTime() {
        // Wall-clock ms, unlike the start time, which comes from the device's date.
        recordEndTime = System.currentTimeMillis();
    }



    /**
     * 1:实时数据添加进缓存，1分钟添加心率，存在抓拍事件
     * 2>抓拍事件由转换线程写入内存数据
     * @param result
     * @return
     */
    public boolean onVrgReceived(VRG result) {
        boolean hasHeartRate = false;
        // The event is stored at the timestamp with its low 16 bits cleared, with feel 0.
        addEvent(result.timeStamp & ~0xffff, result.event, 0); // 事件写入缓存
        heartRate = result.heartRate;
        long rxSec = TimeUtil.decodeTimeCode(result.timeStamp);
        long secLastAdd = TimeUtil.decodeTimeCode(lastHeartRateTime);
        Log.v(TAG, "zeg hr sec="+(rxSec / 1000)+"mLastTimestamp = "+(secLastAdd / 1000));
        // 距上次添加心率已满60s时添加心率
        if (rxSec - secLastAdd >= 60*1000) {
            // The rate goes at the timestamp with its low 17 bits cleared, and updateRecord then
            // rewrites the open record.
            addHeartRate(result.timeStamp & ~0x1ffff, result.heartRate); // 心率写入缓存
            updateRecord(EcgRecordCache.openRecordUid);// 更新记录
            lastHeartRateTime = result.timeStamp;
            hasHeartRate = true;
            Log.v(TAG, "zeg hr add addHeartRate and updateRecord");
        } else if (rxSec < secLastAdd) {// 在新的开始时候重新记录
            lastHeartRateTime = 0;
        }

        synchronized (this) {
            // Every sample packet stores its waveform slice in the realtime cache, whether or not
            // a heart rate was added.
            realtimeSlices.put(Integer.valueOf(result.timeStamp), result.slice); // 波形
        }

        return hasHeartRate;
    }

}
