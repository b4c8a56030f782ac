/*
 * Drives one ECG device through a measurement service. Numbered commands are wrapped in Message
 * objects and sent to MeasureServiceManager. Replies come back through onMessage, are parsed by
 * CommandDispatcher, and are passed both to the current MeasureState and to the registered
 * fragments. The nested MeasureState subclasses decide which requests are legal in the current
 * phase (idle, disconnected, connected, foreground or background monitoring, query,
 * monitor-and-query) and which state follows each result. A main-thread Handler runs the timed
 * polls, reconnects and UI notifications, and calls state.onTick after every message. During
 * holter recording an EventFetchThread takes events from a priority queue and waits for the wave
 * of each one, while startTime and hitMap track which per-second requests were answered.
 */
package com.sellarel.cloud.measure.electrocardiogram.controller;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.setting.PermissionHelper;
import com.sellarel.cloud.measure.MeasureServiceManager;
import com.sellarel.cloud.measure.electrocardiogram.EcgSettings;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram.graph.ByteUtil;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.mcloud.background.ecg.EcgLogReporter;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.CloudDevice;
import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.data.bean.java.MachineState;
import com.sellarel.mcloud.data.bean.java.RRParams;
import com.sellarel.mcloud.data.bean.java.VRG;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.PriorityBlockingQueue;

import org.greenrobot.eventbus.EventBus;

/**
 * 心电设备测量控制器：维护设备状态机，发送蓝牙指令并分发返回结果。
 */
public class EcgMeasureController implements MeasureServiceManager.MessageListener {
    /**
     * Wall-clock milliseconds that map to second index 0 of the recording: every per-second index
     * here is computed as (now - startTime) / 1000. Zero means unset, and several branches test
     * for it. It is set in startHolterMeasure and again when ForegroundMonitorState receives its
     * first machine state.
     */
    public static long startTime;
    /**
     * Lazily created by getInstance on its first call and never replaced afterwards.
     */
    public static EcgMeasureController instance;

    /**
     * 默认开启心电分析(包括后台计算线程)
     */
    private static boolean holterEnabled = true;
    /**
     * Sent as a single byte by startTimeMonitor with command 102. A type-3 ECG slice reply
     * overwrites it with the slice's channel.
     */
    private static byte channel = 1;
    /**
     * Sent as a single byte by startTimeMonitor with command 100.
     */
    private static byte filterMode = 1;
    /**
     * Kept static so that the ECG_MSG_DISPLAY_MODE handler case can resend the last mode chosen
     * through setDisplayMode.
     */
    private static byte displayMode = 1;
    /**
     * Selects one of two polling schemes. When true, VRG requests are driven by replies and the
     * electrode poll re-arms itself. When false, ECG_MSG_VRG_FETCH is scheduled on whole-second
     * boundaries measured from startTime.
     */
    private static boolean realTimeMode = true;

    private static Map<String, String> sharedParams = new HashMap<String, String>();

    // 状态机切换后的通知消息
    private static final int ECG_MSG_STATE_CHANGED = 0;
    private static final int ECG_MSG_CONNECT = 256;
    private static final int ECG_MSG_ELECTRODE = 257;
    /**
     * Also the what of the state-change notification that notifyState sends to listeners, with the
     * state code in arg1. That message goes to the fragments, not to this handler.
     */
    private static final int ECG_MSG_VRG_FETCH = 512;
    private static final int ECG_MSG_VRG_RETRY = 513;
    // 交给界面的结果消息；在handler中用于查询电量
    private static final int ECG_MSG_RESULT = 514;
    /**
     * Also the what of the relay-end notifications that onMessage forwards for service message
     * type 300, with the mapped relay code in arg1.
     */
    private static final int ECG_MSG_DISPLAY_MODE = 515;
    private static final int ECG_MSG_QUERY_DETAIL = 517;
    private static final int ECG_MSG_FETCH_MID_VRG = 518;
    private static final int ECG_MSG_FETCH_MID_VRG_END = 519;
    private static final int ECG_MSG_PACKAGE = 520;
    private static final int ECG_MSG_HEART_RATE = 521;
    /**
     * Posted 6 s after a measurement starts and again 500 ms after an event wave arrives in
     * MonitorQueryState, so the UI event counter is refreshed.
     */
    private static final int ECG_MSG_TOTAL_EVENT = 528;

    private long lastEcgTime;
    private long lastMonitorTime;
    private EcgPacketBuilder commandSource;
    /**
     * Last MachineState reported by the device. reset clears it, and startHolterMeasure opens a
     * cache record only while it is non-null.
     */
    private MachineState machineState;
    /**
     * Created by startTask and stopped and nulled by stopTask. Callers on the handler thread check
     * it for null before they enqueue events or report waves.
     */
    private EventFetchThread eventFetcher;
    /**
     * The event whose wave the fetch thread is waiting for. It is read from other threads by
     * enqueueEvent, to skip a duplicate, and by onWaveReceived, to requeue it when a different
     * wave comes back.
     */
    private Event workingEvent;

    private String deviceAddress = null;// 上次连接的设备地址
    /**
     * Number of consecutive replies with a negative status. Any reply with status zero or above
     * resets it to 0.
     */
    private int failCount = 0;
    /**
     * Index passed to getReconnectDelay. Each DisconnectedState tick increments it and a
     * successful connection resets it to 0.
     */
    private int connectRetry = 0;
    private String deviceCode = null;
    private int battery = -1;
    private int sampleCount = 0;
    private int lastRecordId = 0;
    /**
     * Record number the device reports in its MachineState while monitoring. It is used when
     * openRecordId is 0.
     */
    private int currentRecordId = 0;
    /**
     * -1 means no record is open. startHolterMeasure sets 0 to mean the live record, so reply
     * messages are tagged with currentRecordId. A positive value is an offline record opened with
     * command 16.
     */
    private int openRecordId = -1;
    private boolean inBackground = false;
    private int mSendIndex = 0;
    private int mSendCount = 0;
    private int mResultCount = 0;
    private long measureBeginTime = 0L;
    /**
     * One byte per second of recording time. 0 means never requested, 1 means requested and 2
     * means answered. getHitRate scans it, and seconds at or beyond its length are not tracked.
     */
    private byte[] hitMap = new byte[259200];
    /**
     * Gap in ms between the local timeline (now - startTime) and the recorded time of the last VRG
     * reply.
     */
    private int delayMs = 0;
    private int queryCount = 0;
    private int idleCount = 0;
    private boolean ecgAllowed = true;
    private int monitorCount = 0;
    private int receivedCount = 0;
    private boolean eventAllowed = true;
    private boolean detailAllowed = true;
    private int queryListCount = 0;
    private int pendingCount = 0;
    private boolean fileBrowseOk = true;
    /**
     * Timestamp applied to the next VRG event added by addVrgEvent. The low 16 bits are cleared
     * there, so only the high half, the slot index, matters.
     */
    private int mMidVrgTimestamp = 0;
    /**
     * Event bits from every VRG reply in the current window, ORed together. The bits are cleared
     * when a window opens (ECG_MSG_FETCH_MID_VRG) and read by addVrgEvent when it closes.
     */
    private int mMidVrgEvent = 0;

    private MeasureServiceManager serviceManager;
    private CommandDispatcher commandDispatcher;
    /**
     * Fragments notified in notifyListeners. addListener rejects duplicates.
     */
    private ArrayList<MeasureBaseFragment> listeners = new ArrayList<MeasureBaseFragment>();
    private EcgLogReporter logReporter = EcgLogReporter.getInstance();
    private boolean fetchRunning = false;
    /**
     * Unbounded queue (1000 is only the initial capacity) ordered by EventComparator, so take
     * returns feel events first, then warnings, newest first in each group. Its monitor also pairs
     * getWave's wait with onWaveReceived's notify.
     */
    private PriorityBlockingQueue<Event> mEventQueue = new PriorityBlockingQueue<Event>(1000, new EventComparator());

    /**
     * Bound to the Looper of the thread that builds the singleton, so every case runs on that
     * thread. Each message ends with state.onTick, which lets the current state re-arm its own
     * timers after any poll.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.v("", "zeg mHandler msg = " + msg.what);
            switch (msg.what) {
                // Reads the cache's event total and posts it on the EventBus for the UI. The
                // message is not re-armed here.
                case ECG_MSG_TOTAL_EVENT: {
                    int eventCount = EcgRecordCache.getInstance().getTotalEventCount();
                    EventBus.getDefault().post(new EcgIndexHolder(eventCount));
                }
                break;

                case ECG_MSG_CONNECT:
                    connectDevice();
                    break;

                // Asks for the latest machine state (command 55). In real-time mode it replaces
                // any pending copy with one 30 s later, but the trailing onTick may reschedule it
                // again, for example to 3 s in QueryState.
                case ECG_MSG_ELECTRODE:
                    queryLatestVrg();
                    if (realTimeMode) {
                        handler.removeMessages(ECG_MSG_ELECTRODE);
                        handler.sendEmptyMessageDelayed(ECG_MSG_ELECTRODE, 30000L);
                    }
                    break;

                // In real-time mode one request with an 800 ms deadline is sent and the next comes
                // from the reply flow. The code below is the clocked scheme for the other mode.
                case ECG_MSG_VRG_FETCH: {
                    Log.i("", "[monitor] start fetch vrg");
                    if (realTimeMode) {
                        sendCommandWithDeadline(54, ByteUtil.toBytes(0), System.currentTimeMillis() + 800L);
                        logReporter.logMonitor("\n==VRG start Fetch==\n");
                        break;
                    }
                    // Index of the current second, rounded up when within 200 ms of the next one.
                    // Example: now - startTime = 4850 gives (4850 + 200) / 1000 = 5.05, so the
                    // index is 5.
                    mSendIndex = (int) ((System.currentTimeMillis() - startTime + 200L) / 1000.0);
                    int value = TimeUtil.encodeTimeCode(mSendIndex * 1000L);
                    // No request goes out for indexes 0 to 3, so nothing is sent in the first
                    // seconds after startTime.
                    if (startTime == 0L || mSendIndex > 3) {
                        sendCommandWithDeadline(54, ByteUtil.toBytes(value), System.currentTimeMillis() + 800L);
                    }

                    // Re-arms itself at the start of the next second, so the clocked scheme sends
                    // at most one request per second.
                    long delay = calcDelay(mSendIndex);
                    sendEmptyMessageDelayed(ECG_MSG_VRG_FETCH, delay);
                    if (startTime != 0L && mSendIndex > 3) {
                        // Only an untouched slot becomes "requested", so a slot already marked
                        // answered (2) by a reply stays answered.
                        if (hitMap[mSendIndex] == 0)
                            hitMap[mSendIndex] = 1;
                        mSendCount++;
                        float rate = getHitRate();
                        Log.i("", "[monitoring vrg] send index = " + mSendIndex + ", hit ratio = " + rate + ""
                                + delay + "");
                        logReporter.logMonitor("start index = " + mSendIndex + "" + mSendCount + ""
                                + mResultCount);
                    }
                }
                break;

                // Has no action of its own. ForegroundMonitorState schedules it after a command 54
                // reply with a positive status, so its only effect is the trailing state.onTick.
                case ECG_MSG_VRG_RETRY:
                    break;

                case ECG_MSG_RESULT:
                    sendSimpleCommand(9);
                    break;

                case ECG_MSG_DISPLAY_MODE:
                    setDisplayMode(displayMode);
                    break;

                case ECG_MSG_QUERY_DETAIL: {
                    // arg1 and arg2 carry the id and param that queryDetailDelayed packed into the
                    // message.
                    int index = msg.arg1;
                    int holterMode = msg.arg2;
                    queryDetail(index, holterMode);
                }
                break;

                // Opens a 5 s window: a VRG is requested, the window end is armed and the event
                // bits are cleared, so only replies arriving in the window add bits.
                case ECG_MSG_FETCH_MID_VRG:
                    Log.v("", "FETCH_MID_VRG called");
                    fetchMidVrg();
                    removeMessages(ECG_MSG_FETCH_MID_VRG_END);
                    sendEmptyMessageDelayed(ECG_MSG_FETCH_MID_VRG_END, 5000L);
                    mMidVrgEvent = 0;
                    break;

                case ECG_MSG_FETCH_MID_VRG_END: {
                    // Record slot 10 s behind now, in 30 s slots. Example: 75,000 ms into the
                    // record gives (75000 - 10000) / 30000 = 2. Shifting it into the high 16 bits
                    // gives the same form as an event timestamp whose low half is masked.
                    int index5 = (int) ((System.currentTimeMillis() - EcgRecordCache.recordStartTime - 10000L) / 30000L);
                    mMidVrgTimestamp = (index5 << 16);

                    Log.v("", "FETCH_MID_VRG_END called");
                    if (null != eventFetcher) {
                        eventFetcher.addVrgEvent();
                    }

                    // 事件每30秒获取一次
                    removeMessages(ECG_MSG_FETCH_MID_VRG);
                    // With the 5 s window this makes a 30 s cycle: FETCH, then END 5 s later, then
                    // FETCH 25 s after that.
                    sendEmptyMessageDelayed(ECG_MSG_FETCH_MID_VRG, 25000L);
                }
                break;

                case ECG_MSG_PACKAGE:
                    // Posts the elapsed record time once a second while the cache has a record
                    // start time. The loop keeps re-arming even while nothing is posted.
                    if (EcgRecordCache.recordStartTime > 0L) {
                        EventBus.getDefault().post(
                                new EcgTimeLabel(System.currentTimeMillis() - EcgRecordCache.recordStartTime));
                    }

                    removeMessages(ECG_MSG_PACKAGE);
                    sendEmptyMessageDelayed(ECG_MSG_PACKAGE, 1000L);
                    break;

                case ECG_MSG_HEART_RATE: {
                    // One-shot. Command 54 replies re-arm it in both monitoring states, 500 ms
                    // after each reply.
                    int currrentHeartRate = EcgRecordCache.getInstance().getHeartRate();
                    EcgTimeLabel timeLabel = new EcgTimeLabel(System.currentTimeMillis()
                            - EcgRecordCache.recordStartTime);
                    EventBus.getDefault().post(new EcgValueHolder(currrentHeartRate));
                }
                break;

                default:
                    break;
            }
            state.onTick();
        }
    };

    /* 心电仪主状态机 */
    private MeasureState state = new IdleState();
    private CloudDevice device = new CloudDevice();

    /**
     * Private, so getInstance is the only way to obtain the controller. reset makes sure the queue
     * and record cache start empty.
     */
    private EcgMeasureController() {
        serviceManager = MeasureServiceManager.getInstance();
        commandDispatcher = new CommandDispatcher();

        device.setDeviceCommWay("bluetooth_device");
        device.setDeviceTag("");

        reset();
    }

    public static void setFilterMode(int mode) {
        filterMode = (byte) mode;
    }

    public static void setChannel(int value) {
        channel = (byte) value;
    }

    public static int getChannel() {
        return channel;
    }

    public static void setHolterEnabled(boolean enabled) {
        holterEnabled = enabled;
    }

    public static boolean isHolterEnabled() {
        return holterEnabled;
    }

    public static EcgMeasureController getInstance() {
        if (instance == null) {
            instance = new EcgMeasureController();
        }
        return instance;
    }

    private void registerListener() {
        serviceManager.addListener(this);
    }

    private void unregisterListener() {
        serviceManager.removeListener(this);
    }

    /**
     * 打开通信服务
     */
    public int open(String addr) {
        // Returns 0 both when BLE is unsupported (nothing registered) and after a normal open.
        // Only IdleState and DisconnectedState actually connect, and the other states only log.
        if (!PermissionHelper.isBluetoothLeSupported())
            return 0;

        Log.d("", "hilter ecg open+" + addr);
        registerListener();

        if (null != addr) {
            // 非空的情况下替换旧地址
            deviceAddress = addr;
        }

        Log.v("", "zeg ecg open(String addr) addr =" + deviceAddress);
        state.open();
        inBackground = false;
        Log.d("", "hilter ecg open-");
        return 0;
    }

    /**
     * The header bytes go with command 12. Items 4 and 5 each go with command 13, and only when
     * the builder returns them. A null builder sends nothing.
     */
    public void setDataSource(EcgPacketBuilder commandSource) {
        this.commandSource = commandSource;
        if (this.commandSource != null) {
            sendCommand(12, this.commandSource.toHeaderBytes());
            byte[] diagParams = this.commandSource.getItemBytes(4);
            if (null != diagParams) {
                sendCommand(13, diagParams);
            }
            byte[] qrsFlag = this.commandSource.getItemBytes(5);
            if (null != qrsFlag) {
                sendCommand(13, qrsFlag);
            }
        }
    }

    /**
     * 开始测量。
     */
    public int startMeasure() {
        // reset clears machineState, so this fresh start never takes the record-opening branch in
        // startHolterMeasure.
        reset();
        return startHolterMeasure(0L, 0L);
    }

    /**
     * Clears the event queue under its own lock and empties the record cache. Any event the fetch
     * thread is already working on is not affected.
     */
    private void reset() {
        machineState = null;

        synchronized (mEventQueue) {
            mEventQueue.clear();
        }

        EcgRecordCache.getInstance().reset();
    }

    /**
     * holterTime is how many ms of recording the device already has. With 0, startTime is placed 3
     * s in the future, so index math and getHitRate stay in their not-started branches until then.
     * Example: holterTime 125,000 gives startTime = now - 125,000 and mSendIndex = 125.
     */
    private int startHolterMeasure(long holterTime, long holterTimeStamp) {
        Log.d("", "holter ecg measure+");
        if (holterTime == 0L) {
            startTime = System.currentTimeMillis() + 3000L;
        } else {
            startTime = System.currentTimeMillis() - holterTime;
        }
        mSendIndex = (int) (holterTime / 1000L);
        openRecordId = 0;
        measureBeginTime = System.currentTimeMillis();
        int ret = state.startMeasure();
        // This reads EcgSettings.holterEnabled, not the static holterEnabled field of this class.
        if (EcgSettings.holterEnabled) {
            // The fetch thread is recreated before the record branch, so eventFetcher is non-null
            // when the stored events are queued below.
            startTask((int) holterTime);

            if (machineState != null) {
                EcgRecordCache mEcgCacheManager = EcgRecordCache.getInstance();
                if (mEcgCacheManager.startRecord(machineState) == null) {
                    // 新开一个记录，并加载其事件
                    Record record = mEcgCacheManager.getCurrentRecord();
                    mEcgCacheManager.loadRecord(record);

                    Event[] events = record.getEvents();
                    if (events != null) {
                        for (Event event : events) {
                            eventFetcher.enqueueEvent(event);
                        }
                    }
                }
            }
        }

        // The package label starts 500 ms after resuming a running recording, or 3.5 s after a
        // fresh start, which is just after the future startTime set above.
        handler.sendEmptyMessageDelayed(ECG_MSG_PACKAGE, holterTime > 0L ? 500L : 3500L);
        handler.sendEmptyMessageDelayed(ECG_MSG_TOTAL_EVENT, 6000L);
        handler.sendEmptyMessageDelayed(ECG_MSG_HEART_RATE, 8000L);

        Log.d("", "holter ecg measure-");
        return ret;
    }

    /**
     * 取消测量
     */
    public int cancelMeasure() {
        // The fetch thread and queue are stopped only when EcgSettings.holterEnabled is set. The
        // electrode and VRG polls are removed in every case. The state decides whether a stop
        // command reaches the device, and ForegroundMonitorState changes state only when the stop
        // reply arrives.
        Log.d("", "hilter ecg  cancel measure+");
        logReporter.logMonitor("[monitor stop] start");
        if (EcgSettings.holterEnabled) {
            stopTask();
            handler.removeMessages(ECG_MSG_PACKAGE);

            synchronized (mEventQueue) {
                mEventQueue.clear();
            }
        }
        state.cancelMeasure();

        handler.removeMessages(ECG_MSG_ELECTRODE);
        handler.removeMessages(ECG_MSG_VRG_FETCH);
        openRecordId = -1;

        Log.d("", "hilter ecg  cancel measure-");
        return 0;
    }

    /**
     * 关闭心电仪
     */
    public int close() {
        // Clearing deviceAddress means a later open(null) has no address to connect to. The
        // listener is removed last, so replies that arrive after close are no longer received.
        Log.d("", "hilter ecg close+");
        deviceAddress = null;
        // 未取消的测量：与取消测量一样，先停止事件抓取线程及其定时消息
        stopTask();
        handler.removeMessages(ECG_MSG_PACKAGE);
        state.close();

        handler.removeMessages(ECG_MSG_CONNECT);
        handler.removeMessages(ECG_MSG_ELECTRODE);
        handler.removeMessages(ECG_MSG_VRG_FETCH);
        handler.removeMessages(516);
        handler.removeMessages(ECG_MSG_QUERY_DETAIL);
        handler.removeMessages(ECG_MSG_STATE_CHANGED);
        unregisterListener();
        Log.d("", "hilter ecg close-");
        return 0;
    }

    /**
     * 查询离线记录列表
     */
    public void queryRecordList() {
        // Sends what the current state allows. ForegroundMonitorState sends a plain list request,
        // and only the query states track the result and set a query phase.
        state.queryRecordList();
    }

    /**
     * 打开离线记录
     *
     * @param id 记录ID
     */
    public void requestOpenRecord(int id) {
        state.openRecord(id);
    }

    /**
     * 查询离线记录摘要
     *
     * @param id 记录ID
     */
    public void queryAbstract(int id) {
        state.queryAbstract(id);
    }

    /**
     * 查询离线记录详细数据。
     *
     * @param id    查询类型
     * @param param 具体参数
     */
    public void queryDetail(int id, int param) {
        state.queryDetail(id, param);
    }

    /**
     * The query runs later on the handler thread. cancelQuery removes such pending queries before
     * they run.
     */
    public void queryDetailDelayed(int id, int param, int delay) {
        Message msg = handler.obtainMessage(ECG_MSG_QUERY_DETAIL);
        msg.arg1 = id;
        msg.arg2 = param;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * 取消当前的查询请求。
     */
    public void cancelQuery(int type) {
        // Pending delayed queries are removed first, so none fires after the state has cancelled
        // the query.
        handler.removeMessages(ECG_MSG_QUERY_DETAIL);
        state.cancelQuery(type);
    }

    /**
     * Replaces the state and notifies listeners right away. Unlike MeasureState.switchTo it posts
     * no ECG_MSG_STATE_CHANGED, so no extra tick runs. ForegroundMonitorState uses it with itself
     * just to re-announce.
     */
    private void switchState(MeasureState next) {
        Log.v("", "[monitor] set state to =" + next.getStateName());
        state = next;
        notifyState();
    }

    /**
     * Listeners receive a fresh message with what ECG_MSG_VRG_FETCH and arg1 set to getStateCode.
     * The cache controller sees it first in notifyListeners.
     */
    private void notifyState() {
        Message msg = Message.obtain();
        msg.what = ECG_MSG_VRG_FETCH;
        msg.arg1 = getStateCode();

        notifyListeners(msg);
    }

    /**
     * 获取当前状态代码：0 空闲，1 未连接，2 已连接，3 监测中，4 查询中。
     */
    public int getStateCode() {
        // IdleState returns 1 once open has set its idle flag and 0 before that. All three
        // monitoring states return 3, which is the code the fetch thread waits for before it takes
        // the next event.
        if (state instanceof IdleState) {
            if (!((IdleState) state).idle)
                return 0;
            return 1;
        }
        if (state instanceof DisconnectedState) {
            return 1;
        }
        if (state instanceof ConnectedState) {
            return 2;
        }
        if (state instanceof ForegroundMonitorState) {
            return 3;
        }
        if (state instanceof BackgroundMonitorState) {
            return 3;
        }
        if (state instanceof MonitorQueryState) {
            return 3;
        }
        if (state instanceof QueryState) {
            return 4;
        }
        return 0;
    }

    public String getFetchDescription() {
        if (eventFetcher != null)
            return eventFetcher.getDescription();
        return "";
    }

    public void tick() {
        state.onTick();
    }

    /**
     * Milliseconds until second sendIndex + 1 begins, clamped at 0. Example: startTime =
     * 1,000,000, sendIndex = 5 and now = 1,005,300 give 6000 + 1,000,000 - 1,005,300 = 700 ms.
     */
    private long calcDelay(int sendIndex) {
        long now = System.currentTimeMillis();
        long delay = (sendIndex + 1) * 1000 + startTime - now;
        return delay >= 0L ? delay : 0L;
    }

    private void connectDevice() {
        // Passes the stored address to the service through sendWithTag. After close the address is
        // null.
        sendString(6, deviceAddress);
    }

    /**
     * Sends commands 1, 3, 9 and 8 in that order. Their replies, handled in parseResult cases 3, 8
     * and 9, store the device code, sampleCount and battery. ConnectedState re-arms its poll on
     * each of these replies.
     */
    private int prepareDevice() {
        Log.d("", "hilter ecg prepare+");
        sendSimpleCommand(1);
        sendSimpleCommand(3);
        sendSimpleCommand(9);
        sendSimpleCommand(8);

        sendRealTime(MeasureFactory.getSettingValue(SettingItem.ECG_WAVE_ORIGINAL) != null
                && (boolean) MeasureFactory.getSettingValue(SettingItem.ECG_WAVE_ORIGINAL));

        Log.d("", "hilter ecg prepare-");
        return 0;
    }

    /**
     * 同步设备时间
     */
    public int configureTime() {
        // Uses local time from the Date getters. The year is split into a century byte (year /
        // 100) and a year-in-century byte (year % 100), and each field must fit in one byte.
        Log.d("", "hilter ecg time configure+");
        Date mDate = new Date();
        int year = mDate.getYear() + 1900;
        int month = mDate.getMonth() + 1;
        int day = mDate.getDate();
        int hour = mDate.getHours();
        int minute = mDate.getMinutes();
        int second = mDate.getSeconds();
        Log.d("", "year =" + year + "month =" + month + "day = " + day + "hour = " + hour + "minute =" + minute
                + "seconds" + second);
        // century, year in it, month, day, hour, minute, second
        sendCommand(2, new byte[]{(byte) (year / 100), (byte) (year % 100), (byte) month, (byte) day, (byte) hour,
                (byte) minute, (byte) second});
        Log.d("", "hilter ecg time configure-");
        return 0;
    }

    private void sendRealTime(boolean realTime) {
        sendCommand(103, new byte[]{});
    }

    /**
     * 开始监测。
     *
     * @return 样本数为0返回252，样本数不足200返回249，否则返回设置时间的结果
     */
    private int startTimeMonitor() {
        // Checks sampleCount as stored from an earlier command 8 reply, because the reply to the
        // command 8 sent just before may not have arrived yet. On success it sends the time,
        // filter mode, channel and then command 10, whose ok reply arms the electrode poll.
        Log.d("", "hilter ecg time monitor+");
        if (sampleCount == 0)
            return 252;
        if (sampleCount < 200) {
            return 249;
        }
        int result = configureTime();

        sendCommand(100, ByteUtil.byteToBytes(filterMode));
        sendCommand(102, ByteUtil.byteToBytes(channel));
        sendSimpleCommand(10);
        Log.d("", "hilter ecg time monitor-");
        return result;
    }

    /**
     * 设置显示模式
     */
    public void setDisplayMode(int mode) {
        // Stored in the static field, so ECG_MSG_DISPLAY_MODE later resends the same value.
        displayMode = (byte) mode;
        sendCommand(101, ByteUtil.byteToBytes(displayMode));
    }

    /**
     * Returns the cached value at once. battery is -1 until the first reply, and a new query is
     * sent only while it is 0. The answer comes later through parseResult case 9.
     */
    public int getBattery() {
        if (battery == 0)
            sendSimpleCommand(9);
        return battery;
    }

    /** Back in the foreground: a monitoring that went on in the background goes on in the foreground. */
    public void resumeMonitor() {
        // Clearing inBackground also makes ConnectedState choose the foreground state after its
        // next resume. Only BackgroundMonitorState is switched here.
        inBackground = false;
        if (state instanceof BackgroundMonitorState) {
            state.switchTo(new ForegroundMonitorState());
        }
    }

    public void startRealTimeWave() {
        sendRealTime(true);
    }

    public void queryLatestVrg() {
        sendCommand(55, ByteUtil.toBytes(0));
    }

    /**
     * Any non-null type replaces feel with 7. The time is encoded and its low 16 bits cleared, so
     * the event carries only its slot index. The fetcher may queue it for a wave download.
     */
    public void addEvent(int time, int feel, String type) {
        int eventType = type != null ? 7 : feel;

        Event event = new Event();
        event.timeStamp = TimeUtil.encodeTimeCode((long) time);
        event.timeStamp &= ~0xffff;

        byte feelValue = (byte) (event.feel = eventType);

        if (null != eventFetcher) {
            eventFetcher.enqueueEvent(event);
        }

        // Three bytes for command 60: the high half of the timestamp as a short at offset 0 and
        // the feel byte at offset 2.
        byte[] data = new byte[3];
        ByteUtil.writeShort((short) (event.timeStamp >> 16), data, 0);
        data[2] = feelValue;
        sendCommand(60, data);
        // Listeners get ECG_MSG_RESULT with arg1 and arg2 set to 0 and the new event in obj.
        Message msg = new Message();
        msg.what = ECG_MSG_RESULT;
        msg.arg1 = 0;
        msg.arg2 = 0;
        msg.obj = event;

        notifyListeners(msg);
    }

    /**
     * 停止设备监测。
     */
    private int cancelMonitor() {
        // Command 11 carries no payload. Its ok reply, in onCommandOk, re-queries the record list
        // and moves ForegroundMonitorState to QueryState.
        Log.d("", "hilter ecg time cancel monitor+");
        logReporter.logMonitor("[monitor stop] send stop command");
        sendCommand(11, (byte[]) null);
        Log.d("", "hilter ecg time cancel monitor-");
        return 0;
    }

    private void sendString(int cmd, String obj) {
        serviceManager.sendWithTag(device, obj);
        Log.v("", "" + obj);
    }

    private void sendSimpleCommand(int cmd) {
        sendCommand(cmd, (byte[]) null);
    }

    /**
     * Plain request: what 2, with the payload in a map under "data". A null payload is stored as
     * null.
     */
    private void sendCommand(int cmd, byte[] data) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("data", data);
        Message msg = Message.obtain(null, 0);
        msg.what = 2;
        msg.arg1 = 6;
        msg.arg2 = cmd;
        msg.obj = params;
        dispatchMessage(msg);
    }

    /**
     * Relay request: what 5, with the command also stored under "relay". The deadline is stored
     * only for 57 (hrDeadLine) and 58 (ecgDeadLine) and is dropped for every other command. The
     * ends of relay requests come back to onMessage as type 300.
     */
    private void sendCommandWithDeadline(int cmd, byte[] data, long deadline) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("data", data);
        params.put("relay", cmd);

        switch (cmd) {
            case 54:
            case 15:
            case 56:
                break;
            case 57:
                params.put("hrDeadLine", deadline);
                break;
            case 58:
                params.put("ecgDeadLine", deadline);
                break;
        }

        Message msg = Message.obtain(null, 0);
        msg.what = 5;
        msg.arg1 = 6;
        msg.arg2 = cmd;
        msg.obj = params;

        dispatchMessage(msg);
    }

    /**
     * what 3 with no payload. Each close path sends it before returning to IdleState.
     */
    private void sendReset() {
        Message message = Message.obtain(null, 0);
        message.what = 3;
        dispatchMessage(message);
    }

    /**
     * what 6 with the command or record number in arg1. Closing a record, cancelling a query and
     * stopping the fetch thread all use it.
     */
    private void sendRecordChange(int command) {
        Message msg = Message.obtain(null, 0);
        msg.what = 6;
        msg.arg1 = command;
        dispatchMessage(msg);
    }

    /**
     * Every outgoing request comes through here and is addressed to the single CloudDevice built
     * in the constructor. Nothing is sent while serviceManager is null.
     */
    private void dispatchMessage(Message msg) {
        if (serviceManager != null) {
            serviceManager.sendMessage(device, msg.what, msg.arg2, msg.obj);
        }
    }

    /**
     * Ignores anything whose arg1 is not 6. Type 100 carries connection events, 200 command
     * replies and 300 relay ends.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg.arg1 != 6)
            return;

        int cmd = msg.arg2;

        switch (msg.what) {
            case 100:
                switch (cmd) {
                    // Connection events are turned into codes 240, 242 and 243 and passed to
                    // parseResult with a null payload. Codes of 200 and above pass its null check
                    // and reach the state as onResult(code, 0, 0).
                    case 1007:
                        commandDispatcher.parseResult(243, null);
                        break;
                    case 1011:
                        notifyState();
                        break;
                    case 1012:
                        deviceAddress = (String) msg.obj;
                        Log.v("", "zeg ecg msg_socket_connected addr =" + deviceAddress);
                        commandDispatcher.parseResult(240, null);
                        break;
                    case 1013:
                        commandDispatcher.parseResult(242, null);
                        break;
                    case 1014:
                        commandDispatcher.parseResult(243, null);
                        break;
                    default:
                        break;
                }
                break;

            case 200: {
                HashMap mSocketParams = (HashMap) msg.obj;
                int msgType = (Integer) mSocketParams.get("status");
                Object resultObj = mSocketParams.get("detail");
                // Status 0 means data came back. It is parsed, and the Message object itself is
                // rewritten and forwarded. arg1 packs the record number in the high word and the
                // command in the low word. Example: openRecordId 0, currentRecordId 3 and cmd 54
                // give (3 << 16) | 54 = 196662.
                if (msgType == 0) {
                    failCount = 0;
                    Object result = commandDispatcher.parseResult(cmd, resultObj);

                    msg.what = ECG_MSG_RESULT;
                    msg.arg1 = packTimeAndValue(openRecordId == 0 ? currentRecordId : openRecordId, cmd);
                    msg.arg2 = msgType;
                    msg.obj = result;
                    if (result != null)
                        notifyListeners(msg);
                } else if (msgType > 0) {
                    failCount = 0;
                    commandDispatcher.onCommandOk(cmd);
                } else {
                    failCount++;
                    if (failCount <= 3)
                        commandDispatcher.parseResult(247, null);
                    else
                        commandDispatcher.parseResult(243, null);
                }
                if (cmd == -1)
                    notifyListeners(msg);
            }
            break;

            case 300: {
                Log.v("", "RelayEnd Handler" + cmd + " state = " + state.getStateName());
                // The relay command is mapped to a code from 1280 to 1284 (-1 for any other). The
                // state sees the mapped code with status 0 and the original payload.
                int relay = commandDispatcher.mapRelayCode(cmd);
                state.onResult(relay, 0, msg.obj);
                msg.what = ECG_MSG_DISPLAY_MODE;
                msg.arg1 = relay;
                msg.obj = msg.obj;
                notifyListeners(msg);
                Log.v("", "zeg RelayEnd" + relay);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Percentage of tracked seconds, from measureBeginTime's index up to now, that were answered
     * rather than left requested: 100 - send * 100 / (recv + send). Example: 8 answered and 2
     * unanswered give 100 - 200 / 10 = 80. It returns 100 before startTime and 0 when
     * measureBeginTime precedes startTime.
     */
    public float getHitRate() {
        if (startTime == 0L) {
            return 100.0f;
        }
        if (System.currentTimeMillis() < startTime) {
            return 100.0f;
        }
        int nowIndex = (int) ((System.currentTimeMillis() - startTime) / 1000L);
        int start = (int) (measureBeginTime - startTime) / 1000;

        if (start < 0)
            return 0.0f;

        int send = 0;
        int recv = 0;
        for (int i = start; i < nowIndex; i++) {
            if (hitMap[i] == 1)
                send++;
            else if (hitMap[i] == 2)
                recv++;
        }
        return 100.0f - send * 100.0f / (recv + send);
    }

    public MachineState getMachineState() {
        return machineState;
    }

    public void addListener(MeasureBaseFragment listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(MeasureBaseFragment listener) {
        listeners.remove(listener);
    }

    /**
     * The ECG cache controller handles each message before any fragment, so fragments see the
     * cache already updated. The rewritten reply message in onMessage is the same object every
     * listener receives.
     */
    private void notifyListeners(Message msg) {
        // 在消息广播前，缓存先处理一次。
        EcgRecordController cacheManager = (EcgRecordController) DefaultModuleManager.getInstance()
                .getModuleByType(DeviceType2.ECG).getCacheController();
        if (cacheManager != null)
            cacheManager.handleMessage(msg);

        // a copy: a step leaves (and the next joins) while the message goes round
        for (MeasureBaseFragment listener : new ArrayList<MeasureBaseFragment>(listeners)) {
            // An exception from one fragment is swallowed, so the remaining fragments are still
            // notified.
            try {
                listener.handleDeviceMessage(msg);
            } catch (Exception e) {
            }// 广播可能由于ui终止而抛出异常。
        }
    }

    /**
     * Replaces any running fetcher and aligns the first mid-VRG window with the recording's 30 s
     * cycle. index is the second within the current 30 s slot. Example: time 47,000 gives 17,
     * which is 15 or more, so the delay is 55 - 17 = 38 s and the window opens at second 25 of the
     * next slot. time 0 gives 25 s.
     */
    private void startTask(int time) {
        stopTask();
        eventFetcher = new EventFetchThread();
        eventFetcher.startFetch();
        int index = time / 1000 % 30;
        int delay;
        if (index < 15) {
            delay = 25 - index;
        } else {
            delay = 55 - index;
        }

        Log.v("", "startTask time =" + index + ", next=" + delay);
        handler.sendEmptyMessageDelayed(ECG_MSG_FETCH_MID_VRG, delay * 1000);
    }

    public void fetchMidVrg() {
        // The deadline value is not stored for command 54 by sendCommandWithDeadline.
        sendCommandWithDeadline(54, ByteUtil.toBytes(0), 5L);
    }

    /**
     * The mid-VRG timers are removed before the thread stops, so no window end can add an event to
     * a fetcher that is going away. stopFetch can block the caller for up to 800 ms.
     */
    private void stopTask() {
        handler.removeMessages(ECG_MSG_FETCH_MID_VRG);
        handler.removeMessages(ECG_MSG_FETCH_MID_VRG_END);

        if (eventFetcher != null) {
            eventFetcher.stopFetch();
            eventFetcher = null;
        }
    }

    /**
     * The low 16 bits of time go to the high word and value is ORed into the low word without
     * masking, so a value above 0xFFFF would spill into the high word. Example: (3, 54) gives
     * 196662, and getHighWord and getLowWord give back 3 and 54.
     */
    public static int packTimeAndValue(int time, int value) {
        return (time & 0xFFFF) << 16 | value;
    }

    /**
     * Shift binds tighter than &, so this is (intvalue >> 16) & 0xFFFF. The mask removes the sign
     * extension of negative inputs.
     */
    public static int getHighWord(int intvalue) {
        return intvalue >> 16 & 0xFFFF;
    }

    public static int getLowWord(int intvalue) {
        return intvalue & 0xFFFF;
    }

    /**
     * 获取重连时间。
     */
    private int getReconnectDelay(int count) {
        // Steps by the number of attempts so far: 12 s for counts 0 to 2, 18 s for 3 to 5, 24 s
        // for 6 to 8 and 30 s from then on.
        if (count < 3)
            return 12000;
        if (count < 6)
            return 18000;
        if (count < 9)
            return 24000;
        return 30000;
    }

    /**
     * Raw Comparator that casts both arguments to Event. Only the sign of each result matters to
     * the queue.
     */
    class EventComparator implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareEvents((Event) arg0, (Event) arg1);
        }

        /**
         * 情绪事件优先，其次是警告事件；同类事件按时间倒序。
         */
        public int compareEvents(Event event1, Event event2) {
            // Events with a feel come first, then warnings, then the rest. Within a group the
            // larger slot index (high 16 bits) sorts first, because the result is event2's index
            // minus event1's.
            if (event1.hasFeel() && event2.hasFeel())
                return (event2.timeStamp >> 16) - (event1.timeStamp >> 16);
            if (event1.hasFeel())
                return -20000;
            if (event2.hasFeel())
                return 20000;

            if (Event.isWarning(event1.type) == Event.isWarning(event2.type))
                return (event2.timeStamp >> 16) - (event1.timeStamp >> 16);
            if (Event.isWarning(event1.type))
                return -10000;
            return 10000;
        }
    }

    /**
     * 心电事件抓取线程：从事件队列取出事件并等待其波形返回。
     */
    class EventFetchThread extends Thread {

        /**
         * fetchRunning belongs to the outer controller, so a new thread starts only after
         * stopFetch has cleared the flag for the previous one. startTask guarantees that by
         * calling stopTask first.
         */
        public void startFetch() {
            if (fetchRunning)
                return;

            fetchRunning = true;
            start();
        }

        /**
         * Command 58 is sent as a record change first. interrupt wakes a thread blocked in sleep,
         * take or wait, and join waits at most 800 ms for it to end.
         */
        public void stopFetch() {
            sendRecordChange(58);
            fetchRunning = false;

            try {
                interrupt();
                join(800L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * The thread waits 30 s before the first fetch, and an interrupt during that wait ends it.
         * Each loop takes the best event, blocking while the queue is empty, downloads its wave,
         * then polls once a second until the controller is back in a monitoring state (code 3).
         */
        @Override
        public void run() {
            try {
                Thread.sleep(30000L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                return;
            }

            while (fetchRunning) {
                try {
                    workingEvent = mEventQueue.take();
                    getWave(workingEvent.timeStamp);

                    workingEvent = null;
                    while (getStateCode() != 3) {
                        sleep(1000L);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        /**
         * 以当前的中间VRG时间戳和事件类型加入一个事件
         */
        public void addVrgEvent() {
            // Creates a slot event from the window's timestamp and accumulated event bits.
            // enqueueEvent drops it when no bits were collected, because the event then has
            // neither type nor feel.
            Event e = new Event();
            e.timeStamp = mMidVrgTimestamp & ~0xffff;
            e.type = mMidVrgEvent;

            enqueueEvent(e);
            Log.v("", "zeg event add addVrgEvent=" + (mMidVrgTimestamp >> 16)
                    + "event =" + mMidVrgEvent);
        }

        /**
         * 加入事件队列；无效、正在处理、已排队或已缓存的事件被忽略。
         */
        public synchronized void enqueueEvent(Event event) {
            // Drops an event that has neither type nor feel, has timestamp 0, matches the event in
            // progress, is already queued (contains uses Event.equals), has no ECG module or cache
            // controller, or whose slot already has a cached segment.
            if (event.type == 0 && event.feel == 0)
                return;
            if (event.timeStamp == 0)
                return;

            if (workingEvent != null && event.timeStamp == workingEvent.timeStamp)
                return;

            if (mEventQueue.contains(event))
                return;

            ModuleController ecgManager = DefaultModuleManager.getInstance().getModuleByType(DeviceType2.ECG);
            if (ecgManager == null)
                return;

            EcgRecordController cacheManager = (EcgRecordController) ecgManager.getCacheController();
            if (cacheManager == null)
                return;

            short idx = (short) (event.timeStamp >> 16);

            if (cacheManager.getSegment(idx) == null) {
                synchronized (mEventQueue) {
                    Log.v("", "zeg event mEventQueue=" + (int) idx);
                    mEventQueue.add(event);
                }
            }
        }

        /**
         * 请求事件所在的波形，并等待其返回（最长120秒）。
         */
        private void getWave(int timeStamp) throws InterruptedException {
            // Asks the cache controller to start a segment at the decoded event time, then waits
            // on the queue monitor for onWaveReceived. The wait returns quietly after 120 s
            // without a wave, and an interrupt is passed on to run, which exits. A 500 ms pause
            // follows.
            EcgRecordController cacheManager = (EcgRecordController) DefaultModuleManager.getInstance()
                    .getModuleByType(DeviceType2.ECG).getCacheController();

            int time = (int) TimeUtil.decodeTimeCode(timeStamp);
            Log.v("", "zeg event getWave time =" + (timeStamp >> 16));
            cacheManager.startSegmentAt(time);

            synchronized (mEventQueue) {
                mEventQueue.wait(120000L);
            }

            Thread.sleep(500L);
        }

        /**
         * 波形返回后唤醒抓取线程；时间戳不符时把当前事件重新入队。
         */
        private void onWaveReceived(int timeStamp) {
            // MonitorQueryState calls this with the timestamp rebuilt from a finished relay 58.
            // QueryState calls it with -1 on disconnect, which never matches, so the event in
            // progress is put back, bypassing enqueueEvent's filters. notify wakes the thread
            // blocked in getWave.
            if (workingEvent != null && workingEvent.timeStamp != timeStamp) {
                Log.e("", "zeg event recvWave timestamp = " + timeStamp
                        + ", while mWorkingEvent.timeStamp="
                        + workingEvent.timeStamp);

                synchronized (mEventQueue) {
                    mEventQueue.add(workingEvent);
                }
            }

            synchronized (mEventQueue) {
                mEventQueue.notify();
            }
        }

        /**
         * Empty while no event is in progress. Otherwise the decoded offset is added to the
         * cache's record start time and formatted as a clock time.
         */
        public String getDescription() {
            if (workingEvent == null)
                return "";
            long t = TimeUtil.decodeTimeCode(workingEvent.timeStamp);
            return "" + EcgReporter.TypeAndTime.formatTime(EcgRecordCache.recordStartTime + t);
        }
    }

    class CommandDispatcher {

        /**
         * 命令执行成功返回处理
         */
        public void onCommandOk(int cmd) {
            // Handles positive-status replies, which carry no data. Case 11 sleeps 1.2 s on the
            // calling thread before re-querying the record list and telling listeners through
            // ECG_MSG_RESULT with arg1 11. Case 15 records a failed file browse. Cases 56 to 58
            // clear their allowed flags.
            Log.v("", "recv ok cmdType = " + cmd);

            switch (cmd) {
                case 1:
                    state.onResult(1, 0, null);
                    break;

                case 10:
                    state.onResult(10, 0, null);
                    handler.removeMessages(ECG_MSG_ELECTRODE);
                    handler.sendEmptyMessageDelayed(ECG_MSG_ELECTRODE, 3000L);
                    break;

                case 11: {
                    state.onResult(11, 0, null);
                    try {
                        Thread.sleep(1200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    queryRecordList();
                    Log.i("", "[monitor stop] recv stop command");
                    logReporter.logMonitor("[monitor stop] recv stop command");
                    Message msg = new Message();
                    msg.what = ECG_MSG_RESULT;
                    msg.arg1 = 11;
                    notifyListeners(msg);
                }
                break;

                case 15:
                    logReporter.logMonitor("[monitor ?] file browser failed");
                    fileBrowseOk = false;
                    break;

                case 17:
                    state.onResult(17, 1, null);
                    break;

                case 54:
                    state.onResult(54, 1, null);
                    break;

                case 55:
                    state.onResult(55, 1, null);
                    break;

                case 56:
                    state.onResult(cmd, 1, null);
                    eventAllowed = false;
                    break;

                case 57:
                    state.onResult(cmd, 1, null);
                    detailAllowed = false;
                    break;

                case 58:
                    ecgAllowed = false;
                    break;

                default:
                    break;
            }
        }

        /**
         * 解析命令返回的数据
         */
        public Object parseResult(int cmd, Object obj) {
            // Only the low byte of cmd selects the case. With no payload it returns null at once
            // for types below 20 and from 51 to 199. Connection codes of 200 and above go on to
            // the switch. Code 300 masks to 44, which has no case, so only the final check reacts
            // to it.
            if (obj == null) {
                int type = cmd & 0xFF;
                if (type < 20 || type > 50 && type < 200)
                    return null;
            }

            Log.v("", "recv cmdType = " + cmd + "result=" + obj);
            byte[] source = (byte[]) obj;
            int type = cmd & 0xFF;
            Object result;

            switch (type) {
                case 15:// 记录列表查询
                    result = Record.readArray(source, 0, source.length);
                    state.onResult(cmd, 0, result);
                    break;

                case 36: {
                    short status = ByteUtil.readShort(source, 0);
                    short recordId = ByteUtil.readShort(source, 2);
                    if (status == 1) {
                        // A status of 1 closes the record number carried in the payload with
                        // command 17.
                        sendCommand(17, ByteUtil.shortToBytes(recordId));
                        requestOpenRecord(openRecordId);
                    }
                    result = (int) status;
                }
                break;

                case 51:
                case 56: {
                    // Event arrays from the abstract and event queries go to the state and then,
                    // when holter fetching is running, into the fetch queue, which filters them.
                    Event[] events = Event.readBTArray(source, 0, source.length);
                    result = events;
                    state.onResult(cmd, 0, result);
                    if (eventFetcher != null) {
                        for (Event event : events) {
                            eventFetcher.enqueueEvent(event);
                        }
                    }
                }
                break;

                case 3:
                    if (source != null) {
                        int id = ByteUtil.readInt(source, 0);
                        deviceCode = String.format("", Integer.valueOf(id));
                        EcgRecordCache.setDeviceId(deviceCode);
                        state.onResult(3, 0, deviceCode);
                        Log.v("", "" + deviceCode);
                    }
                    result = null;
                    break;

                case 4:
                    if (source != null) {
                        byte value = source[0];
                        Log.v("", "" + (int) value);
                        result = (int) value;
                    } else {
                        result = null;
                    }
                    break;

                case 8:
                    sampleCount = ByteUtil.readShort(source, 0);
                    result = sampleCount;
                    break;

                case 9:
                    // The first payload byte is stored as a signed value, and getBattery serves it
                    // from then on.
                    battery = source[0];
                    Log.v("", "QUERRY_BUTTERY  =" + battery);
                    result = battery;
                    break;

                case 40:
                case 41:
                case 42:
                    result = "";
                    break;

                case 53:
                case 58: {
                    EcgSlice slice = EcgSlice.read(source, 0, source.length);
                    result = slice;
                    if (slice != null) {
                        state.onResult(cmd, 0, slice);
                        // A slice of type 3 also replaces the static channel used by the next
                        // startTimeMonitor.
                        if (slice.type == 3)
                            channel = (byte) slice.chanel;
                    }
                }
                break;

                case 54: {
                    // Marks the answered second in hitMap, but only for indexes 1 to 259199.
                    // Example: a decoded time of 12,400 ms gives i = 12, so hitMap[12] = 2. In
                    // real-time mode the next request is expected for 13, which is marked 1.
                    mResultCount++;
                    VRG vrg = new VRG(source, 0, source.length);
                    int timeStamp = vrg.timeStamp;

                    // The window timestamp is taken from a reply only while it is still 0.
                    // ECG_MSG_FETCH_MID_VRG_END overwrites it with the computed slot when the
                    // window closes.
                    if (mMidVrgTimestamp == 0)
                        mMidVrgTimestamp = vrg.timeStamp;
                    mMidVrgEvent = mMidVrgEvent | vrg.event;

                    long recordTime = TimeUtil.decodeTimeCode(timeStamp);
                    if (startTime != 0L) {
                        int i = (int) (TimeUtil.decodeTimeCode(timeStamp) / 1000L);
                        if (i < 259200 && i > 0)
                            hitMap[i] = 2;

                        Log.e("", "mdVRG result  mSendIndex=" + mSendIndex
                                + ",resultIndex=" + i);
                        float rate = getHitRate();
                        logReporter.logMonitor("result  mSendIndex=" + mSendIndex
                                + ", resultIndex=" + i + ", rate =" + rate);
                        if (realTimeMode) {
                            mSendIndex = i + 1;
                            if (i < 259200 && i > 0)
                                hitMap[mSendIndex] = 1;
                        }

                        long timeLine = System.currentTimeMillis() - startTime;
                        delayMs = (int) (timeLine - recordTime);
                        Log.i("", "[monitoring vrg] recv Index=" + i + ",delay = "
                                + delayMs + "");
                    }

                    Log.i("", "mState = " + String.valueOf(state));

                    state.onResult(54, 0, vrg);
                    result = vrg;
                }
                break;

                case 55:
                    result = MachineState.read(source, 0);
                    state.onResult(cmd, 0, result);
                    break;

                case 57:
                    result = HeartRate.readArray(source, 0, source.length);
                    state.onResult(cmd, 0, result);
                    break;

                case 59:
                    result = RRParams.read(source, 0, source.length);
                    state.onResult(cmd, 0, result);
                    break;

                case 240:
                case 242:
                case 243:
                case 245:
                    // The connection codes reach the state with status 0 and an Integer 0 payload,
                    // and nothing is returned to listeners.
                    state.onResult(cmd, 0, Integer.valueOf(0));
                    result = null;
                    break;

                default:
                    result = null;
                    break;
            }

            if (cmd == 300) {
                state.onResult(cmd, 0, null);
            }

            return result;
        }

        /**
         * Translates a relay command into the code the states expect: 15 gives 1280, 56 gives
         * 1281, 57 gives 1282, 157 gives 1283 and 58 gives 1284. Any other command gives -1.
         */
        public int mapRelayCode(int cmd) {
            getStateCode();
            int code;
            switch (cmd) {
                case 15:
                    code = 1280;
                    break;
                case 56:
                    code = 1281;
                    break;
                case 57:
                    code = 1282;
                    break;
                case 157:
                    code = 1283;
                    break;
                case 58:
                    code = 1284;
                    break;
                default:
                    code = -1;
                    break;
            }
            return code;
        }
    }

    /**
     * Base state. Every request logs and is ignored unless a subclass overrides it, so each state
     * handles only the calls that are valid in its phase.
     */
    abstract class MeasureState {

        /**
         * 切换到下一个状态，并发出状态变化消息。
         */
        public void switchTo(MeasureState next) {
            // The ECG_MSG_STATE_CHANGED message posted 100 ms later does nothing in its own case.
            // Because the handler ends every message with state.onTick, it makes the new state's
            // onTick run shortly after entry.
            switchState(next);
            handler.sendEmptyMessageDelayed(ECG_MSG_STATE_CHANGED, 100L);
        }

        public void open() {
            Log.v("", "err: open in " + getStateName());
        }

        public int startMeasure() {
            Log.v("", "err: measure in " + getStateName());
            Log.i("", "[monitor start] in " + getStateName() + " state. No action fired.");
            return 0;
        }

        public void cancelMeasure() {
            Log.v("", "err: cancel measure in " + getStateName());
            Log.i("", "[monitor stop] cancelMeasure in MonitorQueryState state");
        }

        /**
         * 查询列表记录
         */
        public void queryRecordList() {
            Log.v("", "err: query list in " + getStateName());
        }

        /**
         * 打开一条指定的离线记录
         */
        public void openRecord(int recordId) {
            Log.v("", "err: query list in " + getStateName());
        }

        /**
         * 查询记录摘要
         */
        public void queryAbstract(int recordId) {
            Log.v("", "err: query abstract in " + getStateName());
        }

        /**
         * 查询记录详情
         */
        public void queryDetail(int recordId, int param) {
            Log.v("", "err: query detail in " + getStateName());
        }

        /**
         * 取消查询
         */
        public void cancelQuery(int recordId) {
            Log.v("", "err: cancel query in " + getStateName());
        }

        public void close() {
            Log.v("", "err: close in " + getStateName());
        }

        public abstract void onResult(int cmd, int status, Object data);

        public abstract void onTick();

        public abstract String getStateName();
    }

    /**
     * Device still monitoring while offline data is queried. Query handling comes from QueryState
     * (results are passed to super after the monitor-specific cases), and a finished history or
     * ECG relay returns to ForegroundMonitorState.
     */
    class MonitorQueryState extends QueryState {
        private int tickCount = 0;

        MonitorQueryState() {
            super();
        }

        @Override
        public int startMeasure() {
            logReporter.logMonitor("[monitor start] in monitor state. No action fired.");
            return 0;
        }

        @Override
        public void cancelMeasure() {
            logReporter.logMonitor("[monitor stop] cancelMeasure in MonitorQueryState state");
            // Monitoring is stopped on the device and the state switches to plain query at once,
            // without waiting for the stop reply.
            cancelMonitor();
            switchTo(new QueryState());
        }

        @Override
        public void onTick() {
            // In clocked mode the next VRG fetch is rescheduled to the next second boundary, but
            // only when no query phase is active. The tick counter requests the battery on the
            // first tick and then on every 300th.
            if (!realTimeMode) {
                handler.removeMessages(ECG_MSG_VRG_FETCH);

                if (!isBusy()) {
                    int nowIndex = (int) ((System.currentTimeMillis() - startTime) / 1000.0f);
                    long now = System.currentTimeMillis();
                    long delay = (nowIndex + 1) * 1000 + startTime - now;
                    handler.removeMessages(ECG_MSG_VRG_FETCH);
                    handler.sendEmptyMessageDelayed(ECG_MSG_VRG_FETCH, delay);
                }

                if (tickCount++ % 300 == 0) {
                    handler.sendEmptyMessageDelayed(ECG_MSG_RESULT, 1000L);
                }
            }
        }

        @Override
        public void cancelQuery(int recordId) {
            super.cancelQuery(recordId);
            // Any recordId of 0 or more leaves the query and resumes foreground monitoring.
            // QueryState.cancelQuery has already cleared the phase.
            if (recordId >= 0) {
                switchTo(new ForegroundMonitorState());
            }
        }

        @Override
        public void onResult(int cmd, int status, Object data) {
            Log.v("", "[monitor query] receive end result for cmd=" + cmd);
            switch (cmd) {
                case 54:
                    handler.sendEmptyMessageDelayed(ECG_MSG_HEART_RATE, 500L);
                    break;

                case 1282:
                    switchTo(new ForegroundMonitorState());
                    Log.v("", "[monitor query] to [ForegroundMonitorState]");
                    break;

                case 1284:
                    switchTo(new ForegroundMonitorState());
                    if (eventFetcher != null) {
                        // Subtracts the same 31000 ms that queryDetail adds to the ECG deadline,
                        // then re-encodes the time so it can be compared with the event in
                        // progress. The data is expected to be a Long.
                        int eventTimeStamp = TimeUtil.encodeTimeCode(((Long) data).longValue() - 31000L);
                        eventFetcher.onWaveReceived(eventTimeStamp);
                        handler.sendEmptyMessageDelayed(ECG_MSG_TOTAL_EVENT, 500L);
                    }
                    break;

                default:
                    break;
            }
            super.onResult(cmd, status, data);
        }

        @Override
        public String getStateName() {
            return "monitor & query state";
        }
    }

    /**
     * Device not monitoring. queryPhase is 0 when idle, ONGOING for a list request, ABSTRACT for
     * events, 4 for heart-rate detail and 5 for ECG detail. Any nonzero phase makes isBusy true
     * and stops the idle polling.
     */
    class QueryState extends MeasureState {
        private static final int ONGOING = 1;
        private static final int ABSTRACT = 2;

        /**
         * Cleared by startMeasure, openRecord, cancelQuery and a code 300 result.
         */
        private int queryPhase = 0;
        private boolean pendingBack = false;

        QueryState() {
            super();
        }

        /**
         * Closes any open record, prepares the device and starts monitoring. Only a result of 0
         * moves to ForegroundMonitorState; 252 or 249 from the sample-count checks leave the state
         * as it is.
         */
        @Override
        public int startMeasure() {
            Log.i("", "[monitor start] in unmonitor state");
            handler.removeMessages(ECG_MSG_ELECTRODE);
            queryPhase = 0;
            sendRecordChange(0);
            closeRecord();
            prepareDevice();
            int result = startTimeMonitor();
            if (result == 0) {
                switchTo(new ForegroundMonitorState());
            }
            return result;
        }

        @Override
        public void queryRecordList() {
            closeRecord();

            Log.i("", "[monitored] query record list send");

            queryListCount++;
            fileBrowseOk = true;
            queryPhase = ONGOING;
            sendCommandWithDeadline(15, ByteUtil.shortToBytes((short) 0), 0L);
            lastRecordId = 0;
        }

        @Override
        public void openRecord(int recordId) {
            Log.e("", "query openRecord+" + recordId + ",query=" + openRecordId);
            if (openRecordId == recordId) {
                Log.e("", "query mCurrentRecordId =" + openRecordId + ",recordId=" + recordId);
                return;
            }
            Log.e("", "query openRecord1");
            if (openRecordId != recordId) {
                Log.e("", "openRecord 1->closeRecord");
                closeRecord();
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.e("", "query openRecord2");
            queryPhase = 0;
            sendCommand(16, ByteUtil.shortToBytes((short) recordId));
            openRecordId = recordId;
            Log.e("", "query openRecord-");
        }

        /**
         * Only positive record numbers are closed. cancelQuery(0) sends record change 0 first.
         * After command 17 the calling thread waits 200 ms.
         */
        private void closeRecord() {
            if (openRecordId > 0) {
                cancelQuery(0);
                sendCommand(17, ByteUtil.shortToBytes((short) openRecordId));
                openRecordId = -1;
                sleepQuietly(200);// 等待蓝牙处理
            }
        }

        @Override
        public void queryAbstract(final int recordId) {
            queryPhase = ABSTRACT;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Log.v("", "queryRecordId =" + recordId
                            + ",mCurrentRecordId=" + openRecordId);
                    if (recordId != 0 && openRecordId != recordId) {
                        try {
                            Thread.sleep(1600L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        QueryState.this.openRecord(recordId);
                    }

                    sendCommandWithDeadline(56, ByteUtil.toBytes(0), 0L);

                    String prefix = getStateCode() == 3 ? "" : "";
                    lastMonitorTime = System.currentTimeMillis();
                    eventAllowed = true;
                    monitorCount++;
                    logReporter.logReport("[monitor" + prefix + " event] start");
                }
            }, 100L);
        }

        @Override
        public void queryDetail(int type, int param) {
            Log.v("", "queryDetail " + type + "for record" + openRecordId);
            // No query without a record: openRecordId must be 0 (the live record) or a positive
            // offline record.
            if (openRecordId < 0)
                return;

            if (type == 58) {
                queryPhase = 5;
                // Rounds param down to a multiple of 120 in fast mode or 160 otherwise. Example:
                // param 1000 in normal mode gives 1000 - 1000 % 160 = 960. The deadline is that
                // start plus 31000.
                int start = param - param % (4 * (EcgSettings.fastMode ? 30 : 40));
                int stamp = TimeUtil.encodeTimeCode((long) start);
                sendCommandWithDeadline(58, ByteUtil.toBytes(stamp), start + 31000);
            } else if (type == 57) {
                // param counts minutes. Example: param 2 gives start 120,000 ms and deadline
                // 660,000. Byte 3 of the encoded start is set to 1 before sending.
                int start = param * 60000;
                queryPhase = 4;

                byte[] buffer = ByteUtil.toBytes(TimeUtil.encodeTimeCode((long) start));
                buffer[3] = 1;
                sendCommandWithDeadline(57, buffer, 540000 + start);
                Log.v("", "queryDetail fetch = " + ByteUtil.toHexString(buffer));
            } else if (type == 59) {
                byte[] status = ByteUtil.toBytes(param);
                byte[] buffer = {};
                sendCommand(59, buffer);
            }

            String prefix = getStateCode() == 3 ? "" : "";
            // Only ECG detail requests (type 58) update lastEcgTime and queryCount and set
            // ecgAllowed.
            if (type != 56 && type == 58) {
                lastEcgTime = System.currentTimeMillis();
                queryCount++;
                ecgAllowed = true;
                logReporter.logReport("[monitor" + prefix + " ecg] start");
            }
        }

        @Override
        public void cancelQuery(int recordId) {
            queryPhase = 0;
            if (recordId > 0) {
                sendRecordChange(recordId);
            } else if (recordId == 0) {
                sendRecordChange(recordId);
            } else if (recordId == -1) {
                closeRecord();
            }
        }

        @Override
        public void close() {
            sendRecordChange(0);

            if (openRecordId > 0) {
                closeRecord();
                pendingBack = true;
            } else {
                sendReset();
                switchTo(new IdleState());
            }
        }

        @Override
        public void onTick() {
            handler.removeMessages(ECG_MSG_VRG_FETCH);
            if (!isBusy()) {
                handler.removeMessages(ECG_MSG_ELECTRODE);
                handler.sendEmptyMessageDelayed(ECG_MSG_ELECTRODE, 3000L);
            }
        }

        protected boolean isBusy() {
            return queryPhase != 0;
        }

        @Override
        public void onResult(int cmd, int status, Object data) {
            switch (cmd) {
                case 15: {
                    Record[] records = (Record[]) data;
                    for (Record record : records) {
                        if (record.deviceRecordId > lastRecordId)
                            lastRecordId = record.getRecordId();
                    }
                }
                break;

                case 17:
                    if (pendingBack) {
                        sendReset();
                        switchTo(new IdleState());
                        pendingBack = false;
                    }
                    break;

                case 241:
                case 243:
                case 245: {
                    // On disconnect the current phase is cancelled and the fetch thread is woken
                    // with -1, so its event is requeued. The state then moves to disconnected and
                    // starts connecting.
                    cancelQuery(queryPhase);
                    if (null != eventFetcher)
                        eventFetcher.onWaveReceived(-1);

                    MeasureState next = new DisconnectedState();
                    switchTo(next);
                    next.open();
                }
                break;

                case 300:
                    queryPhase = 0;
                    handler.sendEmptyMessageDelayed(ECG_MSG_STATE_CHANGED, 100L);
                    break;

                default:
                    break;
            }
        }

        private void sleepQuietly(int millis) {
            try {
                Thread.sleep(millis);
            } catch (Exception e) {
            }
        }

        @Override
        public String getStateName() {
            return "query state";
        }
    }

    /**
     * 后台监测状态：只做低频的VRG查询。
     */
    class BackgroundMonitorState extends MeasureState {
        /**
         * Low-rate background monitoring. In clocked mode each tick reschedules the VRG fetch 60 s
         * out and, when tickCount is a multiple of 5, asks for the battery 1 s later.
         */
        private int tickCount = 0;

        BackgroundMonitorState() {
            super();
        }

        @Override
        public void cancelMeasure() {
            Log.i("", "[monitor stop] cancelMeasure in BackgroundMonitorState state");
            cancelMonitor();
            switchTo(new QueryState());
        }

        @Override
        public void close() {
            sendReset();
            switchTo(new IdleState());
        }

        @Override
        public void onResult(int cmd, int status, Object data) {
            if (cmd == 241 || cmd == 243 || cmd == 245) {
                MeasureState next = new DisconnectedState();
                switchTo(next);
                next.open();
            }
        }

        @Override
        public void onTick() {
            if (!realTimeMode) {
                handler.removeMessages(ECG_MSG_VRG_FETCH);
                handler.sendEmptyMessageDelayed(ECG_MSG_VRG_FETCH, 60000L);
                if (tickCount % 5 == 0)
                    handler.sendEmptyMessageDelayed(ECG_MSG_RESULT, 1000L);
            }
            Log.v("", "BackgroundMonitorState");
        }

        @Override
        public String getStateName() {
            return "background monitor";
        }
    }

    /**
     * 前台监测状态。
     */
    class ForegroundMonitorState extends MeasureState {
        /**
         * Cancelled and nulled when the state switches.
         */
        private Timer timer = new Timer();
        private int lastSendIndex = -1;
        private boolean firstMeasure = true;
        private boolean monitorStarted = false;
        private int retryCount = 0;
        private boolean stateReceived = false;

        /**
         * scheduleFetch runs on construction, so entering this state starts the fetch cycle right
         * away.
         */
        ForegroundMonitorState() {
            super();
            scheduleFetch();
            retryCount = 0;
        }

        /**
         * Real-time mode starts a VRG request after 20 ms, resends the display mode after 1.2 s
         * and starts the electrode poll after 2 s. Clocked mode re-arms the fetch only when the
         * index changed or none is pending, so one is never queued twice.
         */
        private void scheduleFetch() {
            if (realTimeMode) {
                handler.sendEmptyMessageDelayed(ECG_MSG_VRG_FETCH, 20L);
                handler.sendEmptyMessageDelayed(ECG_MSG_DISPLAY_MODE, 1200L);
                handler.sendEmptyMessageDelayed(ECG_MSG_ELECTRODE, 2000L);
            } else {
                long delay = calcDelay(mSendIndex);
                if (lastSendIndex != mSendIndex || !handler.hasMessages(ECG_MSG_VRG_FETCH)) {
                    handler.removeMessages(ECG_MSG_VRG_FETCH);
                    handler.sendEmptyMessageDelayed(ECG_MSG_VRG_FETCH, delay);
                    lastSendIndex = mSendIndex;
                    Log.v("", ":FETCH_VRG = " + delay + ", for" + (mSendIndex + 1));
                }
            }
        }

        @Override
        public void switchTo(MeasureState next) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            super.switchTo(next);
        }

        @Override
        public void cancelMeasure() {
            logReporter.logMonitor("[monitor stop] cancelMeasure in ForegroundMonitorState state");
            // Sends the stop command but stays in this state until the stop reply arrives, as
            // onResult case 11, and switches to QueryState.
            cancelMonitor();
        }

        @Override
        public void queryAbstract(int recordId) {
            logReporter.logMonitor("[monitor query] queryAbstract " + recordId);
            // Only the current live record (or 0) can be queried while monitoring. The abstract is
            // then requested with 0, so no offline record is opened.
            if (recordId != 0 && recordId != currentRecordId)
                return;
            MeasureState newState = new MonitorQueryState();
            switchTo(newState);
            newState.queryAbstract(0);
        }

        @Override
        public void queryDetail(int recordId, int param) {
            MeasureState newState = new MonitorQueryState();
            switchTo(newState);
            newState.queryDetail(recordId, param);
        }

        @Override
        public void close() {
            sendReset();
            switchTo(new IdleState());
        }

        @Override
        public void queryRecordList() {
            // A plain list request without a relay. The state and query phase do not change.
            sendCommand(15, ByteUtil.shortToBytes((short) 0));
        }

        @Override
        public void onResult(int cmd, int status, Object data) {
            switch (cmd) {
                case 10:
                    monitorStarted = true;
                    break;

                case 11:
                    switchTo(new QueryState());
                    break;

                case 54: {
                    // A positive status schedules ECG_MSG_VRG_RETRY, whose only effect is a
                    // handler tick. With data, an electrode drop past the fixed timestamp
                    // threshold re-polls after 3 s, and the poll repeats every second until a
                    // machine state arrives.
                    if (status > 0) {
                        handler.removeMessages(ECG_MSG_VRG_RETRY);
                        handler.sendEmptyMessageDelayed(ECG_MSG_VRG_RETRY, 60L);
                        break;
                    }
                    VRG vrg = (VRG) data;
                    if (vrg.electrodeDrop && vrg.timeStamp > 180879360) {
                        handler.sendEmptyMessageDelayed(ECG_MSG_ELECTRODE, 3000L);
                    }
                    if (!stateReceived) {
                        handler.sendEmptyMessageDelayed(ECG_MSG_ELECTRODE, 1000L);
                    }
                    handler.sendEmptyMessageDelayed(ECG_MSG_HEART_RATE, 500L);
                }
                break;

                case 55: {
                    Log.v("", "FECTH_LATEST_VRG status = " + status + ", background =" + inBackground);
                    // With status 0 the machine state is stored. The first reply sets startTime so
                    // that now - startTime equals the device's latest recorded time, then
                    // announces the state again. stateTime and gap are only logged.
                    if (status == 0) {
                        MachineState mState = (MachineState) data;
                        machineState = mState;
                        int recordStart = mState.startTime;
                        long stateTime;
                        if (realTimeMode) {
                            stateTime = TimeUtil.decodeTimeCode(mState.filterTimeStamp);
                        } else {
                            ByteUtil.toDate(recordStart).getTime();
                            stateTime = System.currentTimeMillis() - ByteUtil.toDate(recordStart).getTime();
                        }
                        long latestTime = TimeUtil.decodeTimeCode(mState.timeStamp);
                        EcgLogReporter reporter = logReporter;
                        boolean first = firstMeasure;
                        String date = String.valueOf(ByteUtil.toDate(recordStart));
                        long gap = stateTime - latestTime;
                        reporter.logMonitor("[monitoring vr return] mFirstMeasure = " + first + ", date=" + date
                                + ", gap=" + gap);
                        if (firstMeasure) {
                            firstMeasure = false;
                            startTime = System.currentTimeMillis() - latestTime;
                            switchState(this);
                        }
                        Log.v("", "[monitoring vr return] gap = " + gap + " date=" + ByteUtil.toDate(recordStart));
                        retryCount = 0;
                        currentRecordId = mState.currentRecord;
                        stateReceived = true;
                        break;
                    }
                    // Any other status after monitoring was confirmed by command 10 means the
                    // device stopped, so the state falls back to QueryState.
                    if (monitorStarted) {
                        MeasureState next = new QueryState();
                        switchTo(next);
                        next.open();
                    }
                }
                break;

                case 57:
                    scheduleFetch();
                    break;

                case 241:
                case 243:
                case 245: {
                    MeasureState next = new DisconnectedState();
                    switchTo(next);
                    next.open();
                }
                break;

                default:
                    break;
            }
        }

        @Override
        public void onTick() {
        }

        @Override
        public String getStateName() {
            return "foreground monitor";
        }
    }

    /**
     * 已连接状态：查询设备状态并决定进入监测或查询。
     */
    class ConnectedState extends MeasureState {
        /**
         * Counts failed status replies. It is checked after each increment, so the first failure
         * already moves to QueryState.
         */
        private int retryCount = 0;

        ConnectedState() {
            super();
        }

        @Override
        public void close() {
            sendReset();
            switchTo(new IdleState());
        }

        @Override
        public void onTick() {
            // Polls the machine state every 500 ms until a reply decides between monitoring and
            // query. The replies to prepareDevice's commands each re-arm this poll.
            handler.removeMessages(ECG_MSG_ELECTRODE);
            handler.sendEmptyMessageDelayed(ECG_MSG_ELECTRODE, 500L);
        }

        @Override
        public void switchTo(MeasureState next) {
            // The pending poll is removed so it cannot fire in the next state.
            handler.removeMessages(ECG_MSG_ELECTRODE);
            super.switchTo(next);
        }

        @Override
        public void onResult(int cmd, int status, Object data) {
            switch (cmd) {
                case 1:
                case 3:
                case 8:
                case 9:
                    onTick();
                    break;

                case 241:
                case 243:
                case 245: {
                    Log.v("", "cmd =" + cmd);
                    sendReset();
                    MeasureState next = new DisconnectedState();
                    switchTo(next);
                    next.open();
                }
                break;

                case 54:
                    Log.v("", "FECTH_LATEST_VRG status = " + status + ", background ="
                            + inBackground);
                    if (status == 0) {
                        // A VRG reply means the device is recording. Holter mode resumes at the
                        // VRG's decoded time, then the foreground or background monitor state is
                        // chosen by inBackground.
                        int latestTimeLine = (int) TimeUtil.decodeTimeCode(((VRG) data).timeStamp);
                        long holterTime = latestTimeLine;
                        startHolterMeasure(holterTime, holterTime);

                        if (inBackground) {
                            Log.v("", "switchState to BackgroundMonitorState");
                            switchTo(new BackgroundMonitorState());
                            return;
                        }
                        Log.v("", "switchState to ForegroundMonitorState");
                        switchTo(new ForegroundMonitorState());
                        return;
                    }
                    if (status > 0) {
                        retryCount++;
                        if (retryCount >= 1) {
                            switchTo(new QueryState());
                        }
                    }
                    break;

                case 55:
                    Log.v("", "FECTH_LATEST_VRG status = " + status + ", background ="
                            + inBackground);
                    if (data instanceof MachineState) {
                        MachineState mState = (MachineState) data;
                        machineState = mState;
                        // A nonzero startTime in the machine state means a recording is running.
                        // This resumes holter when the static holterEnabled is set, tells
                        // listeners with arg1 1024 and enters MonitorQueryState. The abstract
                        // request goes through the controller so that the new state handles it.
                        if (mState.startTime > 0) {
                            int recordBeginStamp = mState.startTime;
                            int recordCurrStamp = mState.timeStamp;
                            long timeStamp = TimeUtil.decodeTimeCode(recordCurrStamp);
                            long latestTimeStamp = TimeUtil.decodeTimeCode(mState.timeStamp);
                            EcgLogReporter reporter = logReporter;
                            long delay = timeStamp - latestTimeStamp;

                            reporter.logMonitor("[monitoring state] delay = " + delay
                                    + " date=" + ByteUtil.toDate(recordCurrStamp));
                            Log.i("", "[monitoring state] delay = " + delay + " date="
                                    + ByteUtil.toDate(recordCurrStamp));
                            if (holterEnabled) {
                                startHolterMeasure(timeStamp, latestTimeStamp);
                            }

                            Message msg = new Message();
                            msg.what = ECG_MSG_RESULT;
                            msg.arg1 = 1024;
                            msg.arg2 = 0;
                            msg.obj = mState;
                            notifyListeners(msg);

                            currentRecordId = mState.currentRecord;
                            if (inBackground) {
                                Log.v("", "switchState t2112o BackgroundMonitorState");
                                switchTo(new BackgroundMonitorState());
                                return;
                            }
                            Log.v("", "switchState to ForegroundMonitorState");
                            switchTo(new MonitorQueryState());
                            EcgMeasureController.this.queryAbstract(currentRecordId);
                            return;
                        }
                        // A machine state without a recording start moves to QueryState without a
                        // list request. A failed status also asks for the record list.
                        retryCount++;
                        if (retryCount >= 1) {
                            switchTo(new QueryState());
                        }
                        return;
                    }
                    if (status > 0) {
                        retryCount++;
                        if (retryCount >= 1) {
                            switchTo(new QueryState());
                            EcgMeasureController.this.queryRecordList();
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public String getStateName() {
            return "connected";
        }
    }

    /**
     * 连接断开状态：按递增的间隔自动重连。
     */
    class DisconnectedState extends MeasureState {

        /**
         * Reconnects until a connection code (240) arrives. Each reconnect attempt is a handler
         * message, which ends with another onTick, so attempts repeat with the delay from
         * getReconnectDelay. Example: connectRetry 0, 1 and 2 wait 12 s each, and 3 waits 18 s.
         */
        DisconnectedState() {
            super();
        }

        @Override
        public void open() {
            connectDevice();
        }

        @Override
        public void close() {
            sendReset();
            switchTo(new IdleState());
        }

        @Override
        public void onResult(int cmd, int status, Object data) {
            switch (cmd) {
                case 240:
                    Log.v("", "STATE_CONNECTED");
                    // After a reconnect the device is prepared, the retry count reset and the
                    // pending attempt removed. tick() then runs ConnectedState.onTick at once so
                    // its poll starts.
                    prepareDevice();
                    connectRetry = 0;// 自动重连成功，复位延时。
                    switchTo(new ConnectedState());
                    handler.removeMessages(ECG_MSG_CONNECT);
                    tick();
                    break;
                case 241:
                case 243:
                case 245:
                    onTick();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTick() {
            // Clears every timed poll before arming the next connection attempt, so no monitoring
            // message fires while disconnected.
            handler.removeMessages(ECG_MSG_ELECTRODE);
            handler.removeMessages(ECG_MSG_VRG_FETCH);
            handler.removeMessages(ECG_MSG_PACKAGE);
            handler.removeMessages(ECG_MSG_TOTAL_EVENT);
            handler.removeMessages(ECG_MSG_HEART_RATE);
            handler.removeMessages(ECG_MSG_FETCH_MID_VRG);
            handler.removeMessages(ECG_MSG_FETCH_MID_VRG_END);

            int delay = getReconnectDelay(connectRetry++);
            handler.sendEmptyMessageDelayed(ECG_MSG_CONNECT, delay);
        }

        @Override
        public String getStateName() {
            return "disconnected";
        }
    }

    /**
     * Starting state. open connects once and sets idle, which getStateCode reports as 1. A failure
     * clears the flag and announces state code 0, but unlike DisconnectedState it does not retry.
     */
    class IdleState extends MeasureState {
        public boolean idle = false;

        IdleState() {
            super();
        }

        @Override
        public void open() {
            connectDevice();
            idle = true;
        }

        @Override
        public void onResult(int cmd, int status, Object data) {
            Log.v("", "IdleState BluetoothMessage.msg_socket_connected " + cmd);
            switch (cmd) {
                case 240:
                    Log.v("", "STATE_CONNECTED");
                    Log.v("", "IdleState BluetoothMessage.SOCKET_CREATE_OK ");
                    idle = false;
                    prepareDevice();
                    connectRetry = 0;// 自动重连成功，复位延时。
                    switchTo(new ConnectedState());
                    handler.removeMessages(ECG_MSG_CONNECT);
                    break;

                case 241:
                case 243:
                case 245:
                    idle = false;
                    notifyState();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void close() {
            // Sends the service reset and stays in IdleState.
            sendReset();
        }

        @Override
        public void onTick() {
        }

        @Override
        public String getStateName() {
            return "idle";
        }
    }
}
