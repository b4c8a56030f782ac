/*
 * Drives the screen that shows one ECG measurement result, combining a stored record, waveform
 * segments downloaded from the server and live messages from the measuring device. attach must run
 * before loadMeasure, because loadMeasure uses measureCache and deviceController, which only
 * attach sets. loadMeasure picks one of three sources for the record and fills the shared
 * EcgRecordCache and EcgReporter. downloadSegments merges server segments into that cache.
 * handleDeviceMessage feeds device replies into the same cache. detach stops the three-minute
 * polling of the latest record, closes the device if startMeasuring opened it, and drops every
 * reference, so attach is needed again afterwards.
 */
package com.sellarel.cloud.measure.electrocardiogram.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.ProfileUpdateTask3;
import com.sellarel.cloud.measure.electrocardiogram.EcgResultDetectFragment;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgSegmentCache;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordCache;
import com.sellarel.cloud.measure.electrocardiogram.graph.ByteUtil;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.data.bean.java.MachineState;
import com.sellarel.mcloud.util.MeasureUidUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EcgResultController extends DataController {

    /**
     * Shared record cache, null until attach and again after detach; the handler and the
     * latest-record callback check it for null so that late results are dropped once detached.
     */
    private EcgRecordCache measureCache = null;
    private EcgSegmentCache segmentCache = new EcgSegmentCache();
    private EcgMeasureController deviceController = null;
    /**
     * Set only by startMeasuring; it tells detach whether it must also close the device and clear
     * the cached ECG data.
     */
    private boolean measuring = false;
    private Record record;// 当前分析的记录
    private List<EcgSegment> segments;//当前分析的记录段
    private int accountId;//记录的用户ID
    private OnCompleteListener recordCallback;//下载回调
    /**
     * True only when loadMeasure showed the device's current record (the no-argument path); every
     * other path leaves it false.
     */
    private boolean loadedLatest = false;
    /**
     * Kept so that each periodic reload started by message 291 can pass the same download callback
     * to downloadSegments.
     */
    private OnCompleteListener downloadCallback;

    /**
     * Message 291 re-runs loadLatestRecord with the stored account and callback; since that run
     * schedules 291 again, this forms a repeating poll that ends only when detach removes pending
     * messages or measureCache is null.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (measureCache == null)
                return;
            if (msg.what == 291) {
                loadLatestRecord(accountId, recordCallback);
            }
        }
    };

    @Override
    protected DataCache createModel() {
        return createRecordCache();
    }

    @Override
    protected Fragment createFragment(int index) {
        // The superclass result is discarded; the same fragment type is returned for every index.
        super.createFragment(index);
        return new EcgResultDetectFragment();
    }

    protected RecordCache createRecordCache() {

        RecordCache cache = new RecordCache();
        // Binds the cache to whichever account is current at creation time.
        cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return cache;
    }


    /**
     * 附着设备
     */
    public void attach(MeasureBaseFragment listener) {
        measureCache = EcgRecordCache.getInstance();
        deviceController = EcgMeasureController.getInstance();
        deviceController.addListener(listener);
    }

    /**
     * 脱离设备
     */
    public void detach(MeasureBaseFragment listener) {

        // Removed first so a pending 291 reload cannot fire against the state being torn down
        // below.
        handler.removeCallbacksAndMessages(null);

        // clear
        if (segments != null) {
            segments.clear();
            segments = null;
        }

        // 重置设备
        if (measuring) {
            measuring = false;

            if (deviceController != null) {
                // Device shutdown and cache clearing happen only if startMeasuring opened the
                // device; otherwise the listener is simply removed below.
                deviceController.cancelQuery(-1);
                deviceController.close();
            }

            // 清除缓存
            if (measureCache != null) {
                segmentCache.clearEcg(record.getMeasureUID());
                measureCache.reset();
            }
        }

        record = null;

        if (deviceController != null) {
            deviceController.removeListener(listener);
            deviceController = null;
        }

        measureCache = null;
    }

    /**
     * 加载测量结果
     */
    public boolean loadMeasure(Bundle args, OnCompleteListener recordCallback, OnCompleteListener downloadCallback, OnCompleteListener segmentCallback) {

        // Defaults to the current account; the latest-record path below overwrites it with the
        // contact id from args, which isOtherAccount later compares against.
        loadedLatest = false;
        accountId = AccountProxy.getInstance().getCurrentAccount().getId();

        // 浏览指定数据字段
        if (args != null && args.containsKey("measureUID")) {
            // The "lastest_measureuid" marker asks for the newest record of the contact in args
            // instead of a specific UID; a missing contact id reads as 0 and fails the load.
            if (TextUtils.equals(args.getString("measureUID"), "lastest_measureuid")) {
                accountId = args.getInt(TemporaryData.CONTACT_PERSON_ID);
                if (accountId == 0)
                    return false;

                this.recordCallback = recordCallback;
                this.downloadCallback = downloadCallback;

                // Loads asynchronously, so true is returned before the record exists; results
                // reach recordCallback and downloadCallback.
                loadLatestRecord(accountId, recordCallback);

            } else {
                String measureUid = args.getString("measureUID");
                record = readRecord(measureUid);
                if (record == null)
                    return false;

                // With state code 3 the record is shown only from the locally cached segments and
                // heart rates; nothing is downloaded and the device is not opened.
                if (deviceController.getStateCode() == 3) {
                    // 正在测量中
                    record.getMeasureTime().longValue();
                    record.getEvents();
                    HeartRate[] heartRates = record.getHeartRates();

                    // 载入缓存的数据段
                    segments = segmentCache.readSegments(record.getMeasureUID());
                    // 显示缓存的数据
                    EcgReporter.getInstance().loadHeartRates(heartRates);
                    // Measure time is in seconds, so it is scaled to milliseconds for the
                    // reporter.
                    EcgReporter.getInstance().loadSegments(record.getMeasureTime() * 1000L, segments);

                } else {
                    // 显示测量结果
                    measureCache.cacheRecord(record);
                    // Otherwise the record is cached and opened, its events built from the cached
                    // segments, and then its waveform segments are downloaded and the device is
                    // opened.
                    measureCache.openRecord(measureUid);
                    EcgReporter.getInstance().buildEvents(EcgRecordCache.recordStartTime, measureCache.segments);
                    EcgReporter.getInstance().loadCache();

                    // 下载波形段
                    downloadSegments(record, segmentCallback);

                    // 启动息屏测量
                    startMeasuring();
                }
            }
        } else {
            // Without a UID the device's current record is shown, but this is refused while the
            // state code is 3.
            if (deviceController.getStateCode() == 3) {
                return false;
            }

            // 显示测量结果
            record = measureCache.getCurrentRecord();
            if (record == null)
                return false;

            // A positive device record id means the record also lives on the device, so the device
            // is asked to open it.
            if (record.deviceRecordId > 0) {
                deviceController.requestOpenRecord(record.deviceRecordId);
            }

            EcgReporter.getInstance().buildEvents(EcgRecordCache.recordStartTime, measureCache.segments);
            EcgReporter.getInstance().loadCache();
            measureCache.computeEventCount();
            loadedLatest = true;
        }

        return true;

    }

    public boolean isLatestRecord() {
        return loadedLatest;
    }

    /**
     * Compares the account chosen by the last loadMeasure with whoever is logged in now.
     */
    public boolean isOtherAccount() {
        return accountId != AccountProxy.getInstance().getCurrentAccount().getId();
    }

    public Record getRecord() {
        return record;
    }

    public void refreshRecord() {
        if (record != null) {
            // The freshly read copy gets the in-memory device record id carried over, because that
            // id is only ever set on the object held here.
            short deviceRecordId = record.deviceRecordId;
            record = readRecord(record.getMeasureUID());
            if (record != null)
                record.deviceRecordId = deviceRecordId;
        }
    }

    public Record readRecord(String measureUID) {
        return ((RecordCache)getModel()).read(measureUID);
    }

    public void startMeasuring() {

        // Returns without opening anything when the state code is 3 or no record is loaded, and
        // measuring stays false.
        if(deviceController.getStateCode() == 3)
            return;

        if(record == null)
            return;

        // 启动息屏测量
        final String deviceName = "mCloud-E-" + record.getMeasureUID().substring(14);
        deviceController.open(deviceName);
        measuring = true;
    }

    public int getDeviceStatus() {
        return deviceController.getStateCode();
    }

    /**
     * 向设备请求详情数据（命令 57）
     *
     * @param duration
     */
    public void requestDeviceData(int duration) {
        // Ignored while the state code is 3; otherwise sends a detail query with command 57 and
        // the given duration.
        if(deviceController.getStateCode() == 3)
            return;

        deviceController.queryDetail(57, duration);
    }

    public boolean isSegmentAbnormal(long elapsedRealtime) {
        // Segments are 30-second slices counted from the record start; for example 95000 ms
        // elapsed gives segment 3.
        final int segmentId = (int) (elapsedRealtime / 30000L);

        // first check device data
        if (segments != null) {
            // A segment in the downloaded list decides the answer even if the local cache holds a
            // different flag; the cache is consulted only when the id is absent from the list.
            for (EcgSegment s : segments) {
                if (s.getSegmentId() == segmentId)
                    return s.getStateFlag() == 1;
            }
        }

        // check local data
        final EcgSegment segment = measureCache.segments.get(segmentId);
        return segment != null && segment.getStateFlag() == 1;
    }

    public boolean isSegmentLocked(long elapsedRealtime) {
        // Same 30-second slicing and list-before-cache lookup as isSegmentAbnormal, but this
        // checks for state flag 2.
        final int segmentId = (int) (elapsedRealtime / 30000L);

        // first check device data
        if (segments != null) {
            for (EcgSegment s : segments) {
                if (s.getSegmentId() == segmentId)
                    return s.getStateFlag() == 2;
            }
        }

        // check local data
        final EcgSegment segment = measureCache.segments.get(segmentId);
        return segment != null && segment.getStateFlag() == 2;
    }

    /**
     * On a found record this caches and loads it, points the current record at the cached copy,
     * reports code 0, starts the segment download and schedules the next reload after 180000 ms.
     * With no record it reports 10005 and stops polling.
     */
    private void loadLatestRecord(final int accountId, final OnCompleteListener callback) {
        queryLatestRecord(accountId, new OnCompleteListener() {
            @Override
            public void onComplete(int arg1, Object arg2) {

                if (measureCache == null)
                    return;

                if (arg2 != null && arg2 instanceof Record) {
                    final Record record = (Record) arg2;
                    measureCache.cacheRecord(record);
                    measureCache.updateRecord(record.getMeasureUID());

                    measureCache.loadRecord(record);
                    EcgResultController.this.record = measureCache.getRecord(record.getMeasureUID());

                    callback.onComplete(0, record);
                    downloadSegments(record, downloadCallback);

                    handler.sendEmptyMessageDelayed(291, 180000L);
                } else {
                    callback.onComplete(10005, null);
                }
            }
        });
    }

    /**
     * Runs a server query for "ecg" data for the given account with "desc" order and a count
     * argument of 1, and passes only the first record of the "down" array to the callback. A
     * missing array, an empty list or a JSON error are all reported as code 0 with a null record,
     * so callers must test the object rather than the code.
     */
    public static void queryLatestRecord(final int accountId, final OnCompleteListener callback) {
        ProfileUpdateTask3 task = new ProfileUpdateTask3(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), "ecg", null, null, null, 1, null, "desc", accountId);
        task.setListener(new TaskListener() {
            @Override
            public void onPostExecute(int code, TaskResult result) {
                super.onPostExecute(code, result);
                if (callback != null) {
                    JsonResponse r = (JsonResponse) result;
                    try {
                        if (r.getData() != null && r.getData().has("down")) {
                            List<Record> records = Record.createRecordList(r.getData().getJSONArray("down"),
                                    AccountProxy.getInstance().getCurrentAccount());

                            if (records != null && records.size() > 0) {
                                callback.onComplete(0, records.get(0));
                            } else {
                                callback.onComplete(0, null);
                            }
                        } else {
                            callback.onComplete(0, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onComplete(0, null);
                    }
                }
            }
        });
        task.execute();
    }

    public List<EcgSegment> getSegments() {
        return segments;
    }

    public void downloadSegments(final Record record, final OnCompleteListener callback) {
        // The ECG module's cache controller is cast to EcgRecordController; the download goes
        // through its fetchSegment.
        EcgRecordController recordController = (EcgRecordController) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.ECG).getCacheController();

        recordController.fetchSegment(record.getMeasureUID(), record.getRecordID(), null, new TaskListener() {
            @Override
            public void onPostExecute(int code, TaskResult result) {
                // Non-zero codes and any exception below end the download without calling the
                // callback.
                if (code == 0) {

                    JsonResponse r = (JsonResponse) result;
                    try {
                        FrameworkLog.logVerbose("ecgResultController", "download segments +");
                        if (r != null) {

                            JSONArray segArray = r.getData().getJSONArray("root");
                            // Parsed segments are tagged with the record owner's account id, not
                            // necessarily the logged-in user's.
                            Account attached = new Account();
                            attached.setId(accountId);

                            if (segments != null)
                                segments.clear();

                            // The field is replaced by every downloaded segment, including ones
                            // already cached locally, so the lookups in isSegmentAbnormal and
                            // isSegmentLocked prefer server data.
                            segments = EcgSegment.createEcgSegment(segArray, attached);

                            EcgSegmentCache segmentCache = new EcgSegmentCache();
                            for (EcgSegment s : segments) {
                                // Only segments missing from the cache are stamped, stored and
                                // saved; cached ones keep their local copy. Segment UIDs come from
                                // the record start plus 30 s per segment, e.g. start 1000 s and
                                // segment 2 give (1000 + 60) × 1000 = 1060000 ms.
                                if (measureCache.segments.get(s.getSegmentId()) == null) {
                                    // 填充UID
                                    s.setMeasureUID(MeasureUidUtil.createMeasureUID((1000L * (record.getMeasureTime().longValue() + s.getSegmentId() * 30))));
                                    s.setEcgMeasureUID(record.getMeasureUID());
                                    measureCache.segments.put(s.getSegmentId(), s);
                                    segmentCache.saveSegment(s);
                                }
                            }

                            // Event counts are recomputed after the merge, and the callback
                            // receives the whole merged segment map.
                            measureCache.computeEventCount();
                            callback.onComplete(0, measureCache.segments);
                            FrameworkLog.logVerbose("ecgResultController", "download segments -");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void handleDeviceMessage(Message msg) {
        // All device messages are dropped while the state code is 3. arg1 carries the command in
        // its low word and the device record id in its high word.
        if(deviceController.getStateCode() == 3)
            return;

        int commandWord = EcgMeasureController.getLowWord(msg.arg1);
        int deviceRecordId = EcgMeasureController.getHighWord(msg.arg1);

        switch (msg.what) {

            case 514:
                switch (EcgMeasureController.getLowWord(msg.arg1)) {
                    case 15:
                        if (msg.obj instanceof Record[])
                            measureCache.addRecords((Record[]) msg.obj);
                        break;

                    case 1024:
                        MachineState state = (MachineState) msg.obj;
                        // The device start time is reduced to seconds so that it compares directly
                        // with the record's measure time.
                        long startTime = ByteUtil.toDate(state.startTime).getTime() / 1000;
                        Record r = measureCache.getCurrentRecord();
                        // 根据 state 更新 Record Number，若测量开始时间相同
                        if (r != null && startTime == r.getMeasureTime()) {
                            r.deviceRecordId = (short) state.currentRecord;
                        }
                        break;

                    case 57:
                        // Detail and event data are accepted only when they belong to the record
                        // currently open in the cache, matched by device record id.
                        if (msg.obj == null)
                            return;

                        // 非当前打开的记录
                        if (measureCache.getCurrentRecord() == null
                                || measureCache.getCurrentRecord().deviceRecordId != deviceRecordId)
                            return;

                        HeartRate[] dataset = (HeartRate[]) msg.obj;
                        measureCache.addHeartRates(dataset);
                        break;

                    case 56:
                        if (msg.obj == null)
                            return;

                        // 非当前打开的记录
                        if (measureCache.getCurrentRecord() == null
                                || measureCache.getCurrentRecord().deviceRecordId != deviceRecordId)
                            return;

                        Event[] events = (Event[]) msg.obj;
                        measureCache.addEvents(events, true);

                        break;
                }
                break;
            case 515:
                switch (commandWord) {
                    case 1280:
                        // 若简要未获取过，请求获取简要
                        record = measureCache.getCurrentRecord();
                        if (record != null && record.deviceRecordId > 0) {
                            // Requests are sent only in state code 4. A dirty record or one
                            // without a heart-rate thumbnail gets a summary query; otherwise the
                            // record is opened for detail data.
                            if (deviceController.getStateCode() != 4)
                                break;

                            if (record.isDirty() || record.heartRateThumbnail == null) {
                                deviceController.queryAbstract(record.deviceRecordId);
                            } else {
                                // 如果简要已经读取过，继续请求获取详情
                                deviceController.requestOpenRecord(record.deviceRecordId);
                            }
                        }
                        break;

                    case 1282:
                        // 更新本地记录
                        Record r = measureCache.getCurrentRecord();
                        if (r != null)
                            measureCache.updateRecord(r.getMeasureUID());
                        break;
                }
                break;
        }

    }
}
