/*
 * Runs a bound Android service that connects to external devices through discovery and worker
 * objects supplied by BFactory, and keeps one connection state per parent device type. Client
 * requests come in through the Messenger returned by onBind, and callbacks from discovery and
 * workers are also handled by mHandler. mHandler decodes the parent and child type from arg1 and
 * first handles commands that do not depend on state. It then acts on the parent's stored State
 * and moves it along DISCONNECTED, PROBING or SEARCHING, FOUND, RESEARCH, OPENING and OPENED. The
 * open, close and search helpers swap the shared mDiscovery and mWorker, record the open child in
 * BFactory and hold a partial wake lock while a device is open. Replies reach the client through
 * replyTo only after it has sent a message with replyTo set.
 */
package com.sellarel.mcloud.background;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IDiscovery;
import com.sellarel.mcloud.background.abHelper.IWorker;
import com.sellarel.mcloud.background.audio.AudioDiscovery;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
@TargetApi(16) public class MMeasureService extends Service {

    public static final  int      CLOSE_DEV       = 5 * 1000;
    protected static final String TAG          = "MClientService";
    /**
     * Passed as the timeout to open when the client's filter is used directly as an address (the
     * PROBING path).
     */
    public static final  int      PROBE_TIMEOUT   = 10 * 1000;
    /**
     * Passed as the timeout to open after a discovery result. The RESEARCH branch passes the
     * literal 15000, which is the same value.
     */
    public static final  int      CONNECT_TIMEOUT = 15 * 1000;

    /**
     * Stored per parent type in DeviceInfo.mDeviceState. A type with no map entry is read by
     * getState as DISCONNECTED.
     */
    public enum State {
        DISCONNECTED,
        PROBING,
        SEARCHING,
        FOUND,
        RESEARCH,
        OPENING,
        OPENED
    }

    private PowerManager.WakeLock mWakeLock;

    private NotificationManager nm;

    private Messenger messenger      = null;
    private Messenger replyMessenger = null;

    /**
     * Only one worker and one discovery are current at a time, however many parent types have
     * entries in mStateMap. Each open, search, research or message for an active entry replaces
     * them.
     */
    private IWorker mWorker;

    private IDiscovery mDiscovery;

    /**
     * Has one entry per parent device type. Request 1 creates the entry in the DISCONNECTED state,
     * and close removes it. closeEx only resets the entry to DISCONNECTED and leaves it in the
     * map.
     */
    private Map<DeviceType, DeviceInfo> mStateMap = new HashMap<DeviceType, DeviceInfo>();

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * client requests and callbacks are processed one at a time on that thread. This is why the
     * state map needs no locking.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {


        @Override public void handleMessage(Message msg) {// 只允许在这里控制状态的切换
            super.handleMessage(msg);

            // The first message that carries a replyTo Messenger fixes the client that receives
            // every reply. onUnbind clears it, and until another such message arrives, replyTo
            // drops all replies.
            if (replyMessenger == null && msg.replyTo != null) {
                replyMessenger = msg.replyTo;
            }

            // The low 8 bits of arg1 hold the parent type number, and the bits from 16 up hold the
            // child type number. For example, arg1 = 0x00030001 gives parent 1 and child 3. arg1 =
            // 0x00000002 gives parent 2 and child 0, so the child is looked up in BFactory.
            int parenttype = msg.arg1 & 0xff;
            int childtype = msg.arg1 >> 16;

            if (0 == childtype) {
                // This falls back to the child that open recorded for this parent through
                // BFactory.setChild. closeEx resets it to 0, which is why clients and callbacks
                // may omit the child bits once a device is opening or open.
                childtype = BFactory.getChild(parenttype);
            }

            Log.i(TAG, "parenttype =========== " + parenttype + "map=" + mStateMap);
            Log.i(TAG, "childType =========== " + childtype);
            Log.i(TAG, "msg.what =" + msg.what);

            DeviceType parentDevType = BFactory.getDeviceEnum(parenttype);
            DeviceType childDevType = BFactory.getDeviceEnum(childtype);

            // The state is read once, before any command runs. The state switch below therefore
            // acts on the state the parent had when the message arrived, even if case 3 has
            // already closed it.
            State oldState = getState(parentDevType);

            DeviceInfo devInfo = mStateMap.get(parentDevType);

            // for debug
            Log.e(">>>>>", "class parentDevType : " + parentDevType);
            Log.e(">>>>>", "class mStateMap : " + mStateMap);
            Log.e(">>>>>", "class Servuce : " + MMeasureService.this);
            Log.e(">>>>>", "class Handle : " + this);
            Log.e(">>>>>", "mapSize = " + mStateMap.size());
            Log.e(">>>>>", "---------------------------------------------");

            // For an active entry, this points mDiscovery and mWorker at the objects BFactory
            // holds for this parent and child, so that later calls such as mWorker.sendTo act on
            // the right device.
            if (devInfo != null && devInfo.mDeviceState != State.DISCONNECTED) {
                mDiscovery = BFactory.getDiscovery(parentDevType);
                mWorker = BFactory.fetchWorker(BFactory.getDeviceEnum(childtype));
            }

            Log.i(TAG, "[connect] recv request=" + msg.what + ", " + "dev = " + parenttype + ", state =" + oldState + ",cmd=" + msg.arg2 + ", mSearching=" + msg.obj + "+" + MMeasureService.this);
            // These commands are handled in every state. After this switch, the same message still
            // goes through the state switch below.
            switch (msg.what) {
                case 73:


                    // This path needs both arg1 and arg2 to be exactly 0xff. The handler then
                    // posts itself an empty message, 1014 if this entry is OPENED and 1013
                    // otherwise. That message has arg1 = 0, so it is processed later as parent
                    // type number 0.
                    if (msg.arg1 == 0xff && msg.arg2 == 0xff) {
                        sendEmptyMessage(oldState == State.OPENED ? 1014 : 1013);
                    }
                    break;
                // If the device is open, the client is first told with 1014 and the stored
                // address. close then releases the worker, the discovery, the map entry and the
                // wake lock, and the child's worker is closed in BFactory.
                case 3:

                    if (devInfo != null && devInfo.mDeviceState == State.OPENED) {
                        replyTo(100, BFactory.getDeviceNum(devInfo.mDeviceTypeParent), 1014, devInfo.mDeviceAddr);
                    }

                    close(parentDevType);
                    BFactory.closeWorker(childDevType);

                    break;
                // This is a status query. It replies with the device number (0 when the type has
                // no entry), the getStatus code and the address. The address is filled in only for
                // 1012, the code getStatus returns for OPENED, so devInfo is non-null there.
                case 4:
                    int devNum = 0;
                    if (devInfo != null) {
                        devNum = BFactory.getDeviceNum(parentDevType);
                    }
                    int state = getStatus(parentDevType);
                    String macAddress = "";
                    if(state == 1012)
                        macAddress = devInfo.mDeviceAddr;
                    replyTo(100, devNum, state, macAddress);
                    break;
                default:
                    break;
            }

            Log.i(TAG, "state machine operation " + oldState);
            // Each state handles only the message codes listed under it. Any other code falls
            // through to default and leaves the state unchanged.
            switch (oldState) {
                case DISCONNECTED:


                    if (parentDevType == null)
                        return;

                    switch (msg.what) {
                        case 1: {

                            // Request 1 always replaces any old entry with a fresh DeviceInfo.
                            // msg.obj must be a String, or null, and is kept as the filter.
                            devInfo = new DeviceInfo();

                            devInfo.mDeviceTypeParent = parentDevType;
                            devInfo.mDeviceTypeChild = childDevType;
                            devInfo.mDeviceState = State.DISCONNECTED;
                            devInfo.mDeviceFilter = (String) msg.obj;
                            mStateMap.put(parentDevType, devInfo);

                            // If BFactory has no discovery for this parent, notSupport replies
                            // 1008 and closes, and nothing else is set.
                            mDiscovery = BFactory.getDiscovery(parentDevType);
                            if (mDiscovery == null) {
                                notSupport(parentDevType);
                                return;
                            }

                            // 如果是蓝牙的协议
                            if (mDiscovery.isProbable(devInfo.mDeviceFilter) || (BFactory.getChannelType(childDevType) == BFactory.ChannelType.BT_2)) {
                                // This branch runs when the discovery says the filter can be
                                // probed, or when the child uses the BT_2 channel. The filter is
                                // then treated as the device address and opened straight away
                                // without a search.
                                devInfo.mDeviceAddr = devInfo.mDeviceFilter;
                                open(parentDevType, childDevType, devInfo.mDeviceAddr, PROBE_TIMEOUT);
                                devInfo.mDeviceState = State.PROBING;
                                mStateMap.put(parentDevType, devInfo);
                                Log.i(TAG, "probe" + devInfo.mDeviceAddr);
                            } else {// 开始搜索设备
                                // Otherwise the filter is handed to the discovery as a search key,
                                // and results come back as later 12288 messages in the SEARCHING
                                // state.
                                search(parentDevType, devInfo.mDeviceFilter);
                                devInfo.mDeviceTypeParent = parentDevType;
                                devInfo.mDeviceTypeChild = childDevType;
                                devInfo.mDeviceState = State.SEARCHING;
                                mStateMap.put(parentDevType, devInfo);
                                Log.i(TAG, "search" + devInfo.mDeviceFilter);
                            }
                        }
                        break;
                        case 12288: // 发现设备
                        {
                            Log.i(TAG, "result return" + msg.obj + "state =" + oldState);
                            // In DISCONNECTED, a found device is only acted on when the current
                            // discovery is an AudioDiscovery. It is reported with 1003 and opened
                            // at once with CONNECT_TIMEOUT.
                            if (mDiscovery instanceof AudioDiscovery) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("detail", (String) msg.obj);// mac地址
                                replyTo(100, parenttype, 1003, map);
                                String devAddr = (String) msg.obj;
                                devInfo.mDeviceState = State.FOUND;
                                devInfo.mDeviceAddr = devAddr;
                                open(parentDevType, childDevType, devInfo.mDeviceAddr, CONNECT_TIMEOUT);
                                devInfo.mDeviceState = State.OPENING;
                            }
                        }
                        break;
                    }
                    break;

                case PROBING:
                    switch (msg.what) {
                        // While probing, 1007 is reported to the client as 1013 with the probed
                        // address, and the entry is closed.
                        case 1007:
                            replyTo(100, parenttype, 1013, devInfo.mDeviceAddr);
                            close(parentDevType);
                            break;

                        case 1011:
                            replyTo(100, parenttype, 1011, "");
                            break;
                        // Code 1012 moves the entry to OPENED and holds the wake lock. The reply
                        // carries the child type number in arg1, not the parent number.
                        case 1012:
                            devInfo.mDeviceState = State.OPENED;

                            acquireWakeLock();

                            replyTo(100, childtype, 1012, devInfo.mDeviceAddr);
                            Log.i(TAG, "PROBING => BluetoothMessage.msg_socket_connected =" + devInfo.mDeviceAddr);
                            break;

                        case 1013: // 连接失败
                            Log.i(TAG, "state return" + oldState);
                            Log.i(TAG, "info return" + devInfo);

                            // A failed probe falls back to a search. The search runs on the parent
                            // type of the child, with no filter, and with the second-search flag
                            // cleared.
                            if (devInfo == null)
                                return;

                            BFactory.setIsSecondSearch(false);
                            // 可以做多方搜索
                            search(BFactory.getDeviceEnum(BFactory.getParentType(childtype)), null);
                            devInfo.mDeviceState = State.SEARCHING;
                            break;
                        default:
                            break;
                    }
                    break;

                case SEARCHING:
                    switch (msg.what) {
                        case 12288: // 发现设备
                        {
                            // Every result is forwarded as 1003 with the reported string under
                            // "detail" and arg2 under "rssi". The state moves to FOUND before the
                            // filter is checked, so a result that does not match still leaves the
                            // entry in FOUND.
                            Log.i(TAG, "SEARCHING result return" + msg.obj + "state =" + oldState + "DeviceFilter=" + devInfo.mDeviceFilter);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("detail", (String) msg.obj);// mac地址
                            map.put("rssi", msg.arg2);// 信号强度
                            replyTo(100, parenttype, 1003, map);
                            String adrr = (String) msg.obj;

                            // A result matches if the filter is longer than one character and
                            // contained in the reported string. It also matches if the filter is
                            // null or ":" and BFactory allows auto open for the child. For
                            // example, filter "00:11" matches "Scale|00:11:22:33:44:55".
                            devInfo.mDeviceState = State.FOUND;
                            mStateMap.put(parentDevType, devInfo);
                            // 如果发过来的是mac adrr
                            if ((devInfo.mDeviceFilter != null && devInfo.mDeviceFilter.length() > 1 && adrr.contains(devInfo.mDeviceFilter)) || ((null == devInfo.mDeviceFilter || devInfo.mDeviceFilter.equals(":")) && BFactory.isAutoOpen(childDevType))) {

                                // Everything up to and including the first '|' is cut off.
                                // "Scale|00:11:22:33:44:55" becomes "00:11:22:33:44:55". A string
                                // without '|' has indexOf return -1, so it is kept whole.
                                if (adrr != null)
                                    adrr = adrr.substring(adrr.indexOf('|') + 1);// 过滤蓝牙口的名字

                                // The device is opened directly only if the child and the parent
                                // use the same channel type. Otherwise a second discovery on the
                                // child's channel is needed first.
                                if (BFactory.getChannelType(childDevType) == BFactory.getChannelType(parentDevType)) {

                                    devInfo.mDeviceTypeParent = parentDevType;
                                    devInfo.mDeviceTypeChild = childDevType;
                                    devInfo.mDeviceAddr = adrr;
                                    open(parentDevType, childDevType, devInfo.mDeviceAddr, CONNECT_TIMEOUT);
                                    devInfo.mDeviceState = State.OPENING;

                                    mStateMap.put(parentDevType, devInfo);
                                    Log.v(TAG, "State.OPENING, parentType =" + parentDevType + "state = " + mStateMap.get(parentDevType).mDeviceState);
                                } else {
                                    // With a specific filter on a different channel, nothing is
                                    // opened and the entry stays FOUND. The research step below
                                    // runs only for a null or ":" filter.
                                    if ((devInfo.mDeviceFilter != null && !devInfo.mDeviceFilter.equals(":")))
                                        break;

                                    // The first discovery is cancelled and the second-search flag
                                    // is set before research. The set flag lets 1002 and 12288
                                    // from the second discovery be told apart from those of the
                                    // first.
                                    devInfo.mDeviceAddr = adrr;
                                    mDiscovery.cancel();
                                    Log.v(TAG, "send time in MMeasure=" + System.currentTimeMillis());
                                    BFactory.setIsSecondSearch(true);
                                    research(childDevType, adrr);
                                    devInfo.mDeviceState = State.RESEARCH;
                                    mStateMap.put(parentDevType, devInfo);
                                }
                            } else {
                                Log.i(TAG, "info.mDeviceFilter =" + devInfo.mDeviceFilter + ", adrr=" + adrr + ", auto open=" + BFactory.isAutoOpen(childDevType));
                            }
                        }
                        break;
                        case 1007: // 未发现设备
                            // Both not-found cases reset the entry to DISCONNECTED and clear the
                            // child recorded in BFactory. The entry stays in the map, so a later
                            // request 1 starts over.
                            devInfo.mDeviceState = State.DISCONNECTED;
                            BFactory.setChild(parenttype, 0);
                            Log.i(TAG, "result return0|not found");
                            replyTo(100, parenttype, 1006, "1|not found");
                            break;
                        case 12289: // 开启失败，未发现设备
                            devInfo.mDeviceState = State.DISCONNECTED;
                            BFactory.setChild(parenttype, 0);
                            Log.i(TAG, "result return0|not found");
                            // arg2 = 0 selects the first error text. Any other value selects the
                            // second.
                            int errType = msg.arg2;
                            String errMsg = (errType == 0)?"phone ble search error":"device not opened|device far away|device connected by other phone";

                            replyTo(100, parenttype, 1006, errMsg);
                            break;
                        case 1008: // 不支持该设备类型
                            replyTo(100, parenttype, 1008, "");
                            break;
                        case 1002: // 确认开启成功
                            // Only the first discovery's 1002 reaches the client. During a second
                            // search, the 1002 just clears the flag.
                            if (!BFactory.IsSecondSearch()) {
                                replyTo(100, parenttype, 1002, "");
                            } else {
                                BFactory.setIsSecondSearch(false);
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                case FOUND:
                    if (parentDevType == null)
                        return;

                    switch (msg.what) {
                        // Request 1 in FOUND chooses by msg.obj. Without a MAC address, as judged
                        // by BluetoothUtils.isMacAddr, it searches again with the stored filter.
                        // With one, it opens that address directly or researches on the child's
                        // channel.
                        case 1:
                            devInfo.mDeviceTypeParent = parentDevType;
                            devInfo.mDeviceTypeChild = childDevType;
                            String deviceAddr = (String) msg.obj;
                            if (deviceAddr == null || !BluetoothUtils.isMacAddr(deviceAddr)) {
                                Log.i(TAG, "search FOUND");
                                search(parentDevType, devInfo.mDeviceFilter);
                                devInfo.mDeviceState = State.SEARCHING;
                            } else {
                                // This is the same channel test as in SEARCHING. Setting oldState
                                // here only changes the closing log line.
                                if (BFactory.getChannelType(childDevType) == BFactory.getChannelType(parentDevType)) {
                                    devInfo.mDeviceTypeParent = parentDevType;
                                    devInfo.mDeviceTypeChild = childDevType;
                                    devInfo.mDeviceAddr = (String) msg.obj;
                                    devInfo.mDeviceState = State.OPENING;
                                    oldState = devInfo.mDeviceState;
                                    open(parentDevType, childDevType, devInfo.mDeviceAddr, CONNECT_TIMEOUT);
                                    mStateMap.put(parentDevType, devInfo);
                                } else {
                                    // On a different channel, the given address becomes both the
                                    // filter and the address, and the child's discovery is asked
                                    // to find it.
                                    mDiscovery.cancel();
                                    BFactory.setIsSecondSearch(true);
                                    devInfo.mDeviceState = State.RESEARCH;
                                    devInfo.mDeviceFilter = deviceAddr;
                                    devInfo.mDeviceAddr = deviceAddr;
                                    mStateMap.put(parentDevType, devInfo);
                                    research(childDevType, deviceAddr);
                                }
                            }
                            break;
                        case 12290:
                            // Code 12290 keeps the entry in FOUND and reports 1005 to the client.
                            devInfo.mDeviceState = State.FOUND;
                            Log.i(TAG, "result return1|found");
                            replyTo(100, parenttype, 1005, "found");
                            break;
                        case 12288: // 发现设备
                            Log.i(TAG, "result return" + msg.obj + "state =" + oldState);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("detail", (String) msg.obj);// mac地址
                            map.put("rssi", msg.arg2);// 信号强度
                            replyTo(100, parenttype, 1003, map);
                            String adrr = (String) msg.obj;
                            // This uses the same filter test as in SEARCHING, but without the
                            // channel check: a match is always opened directly.
                            if ((devInfo.mDeviceFilter != null && devInfo.mDeviceFilter.length() > 1 && adrr.contains(devInfo.mDeviceFilter)) || ((null == devInfo.mDeviceFilter || devInfo.mDeviceFilter.equals(":")) && BFactory.isAutoOpen(childDevType))) {
                                adrr = adrr.substring(adrr.indexOf('|') + 1);
                                devInfo.mDeviceTypeParent = parentDevType;
                                devInfo.mDeviceTypeChild = childDevType;
                                devInfo.mDeviceAddr = adrr;
                                open(parentDevType, childDevType, devInfo.mDeviceAddr, CONNECT_TIMEOUT);
                                devInfo.mDeviceState = State.OPENING;
                                mStateMap.put(parentDevType, devInfo);
                            } else {
                                Log.i(TAG, "info.mDeviceFilter =" + devInfo.mDeviceFilter + ", adrr=" + adrr + ", auto open=" + BFactory.isAutoOpen(childDevType));
                            }
                            break;
                        case 1007: // 未发现设备
                            // Unlike SEARCHING, this not-found path also closes the child's worker
                            // in BFactory.
                            devInfo.mDeviceState = State.DISCONNECTED;
                            BFactory.setChild(parenttype, 0);
                            Log.i(TAG, "result return0|not found");
                            BFactory.closeWorker(childDevType);
                            replyTo(100, parenttype, 1006, "1|not found");
                            break;
                        default:
                            break;
                    }
                    break;

                case RESEARCH:
                    switch (msg.what) {
                        case 12288: // the same name
                            // While the second-search flag is set, results are dropped. The flag
                            // is cleared when this state receives 1002, so only results after that
                            // confirmation are matched.
                            if (BFactory.IsSecondSearch()) {
                                Log.e(TAG, "ble receive repeated...");
                                break;
                            }
                            Log.i(TAG, "result return" + msg.obj + "state =" + oldState + "DeviceFilter=" + devInfo.mDeviceFilter);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("detail", (String) msg.obj);// mac地址
                            map.put("rssi", msg.arg2);// 信号强度
                            // The device number here comes from
                            // BFactory.getDeviceNum(parentDevType), not from the raw parenttype
                            // value used in other states.
                            replyTo(100, BFactory.getDeviceNum(parentDevType), 1003, map);
                            String adrr = (String) msg.obj;

                            // A match opens the device with the '|' prefix removed. There is no
                            // channel check, because the current discovery already belongs to the
                            // child.
                            if ((devInfo.mDeviceFilter != null && devInfo.mDeviceFilter.length() > 1 && adrr.contains(devInfo.mDeviceFilter)) || ((null == devInfo.mDeviceFilter || devInfo.mDeviceFilter.equals(":")) && BFactory.isAutoOpen(childDevType))) {
                                if (adrr != null)
                                    adrr = adrr.substring(adrr.indexOf('|') + 1);// 过滤蓝牙口的名字

                                devInfo.mDeviceTypeParent = parentDevType;
                                devInfo.mDeviceTypeChild = childDevType;
                                devInfo.mDeviceAddr = adrr;
                                open(parentDevType, childDevType, devInfo.mDeviceAddr, CONNECT_TIMEOUT);
                                devInfo.mDeviceState = State.OPENING;
                                mStateMap.put(parentDevType, devInfo);
                            } else {
                                Log.i(TAG, "info.mDeviceFilter =" + devInfo.mDeviceFilter + ", adrr=" + adrr + ", auto open=" + BFactory.isAutoOpen(childDevType));
                            }
                            break;
                        // Both 12289 and 12290 open the address stored when research started. That
                        // address is the reported address or the one given with request 1.
                        case 12289:
                            devInfo.mDeviceTypeParent = parentDevType;
                            devInfo.mDeviceTypeChild = childDevType;
                            devInfo.mDeviceState = State.OPENING;
                            mStateMap.put(parentDevType, devInfo);
                            open(parentDevType, childDevType, devInfo.mDeviceAddr, 15000);
                            break;
                        case 12290:
                            devInfo.mDeviceTypeParent = parentDevType;
                            devInfo.mDeviceTypeChild = childDevType;
                            open(parentDevType, childDevType, devInfo.mDeviceAddr, 15000);
                            devInfo.mDeviceState = State.OPENING;
                            mStateMap.put(parentDevType, devInfo);
                            break;
                        case 1002: // 确认开启成功
                            BFactory.setIsSecondSearch(false);
                            break;
                        default:
                            break;
                    }
                    break;

                case OPENING:
                    switch (msg.what) {
                        case 1007:
                        case 1013:
                            // A failure is applied only if its address equals the stored one. A
                            // failure for another address is dropped, so the current attempt stays
                            // in OPENING.
                            if (devInfo == null) {
                                return;
                            }
                            if (parentDevType == null) {
                                return;
                            }
                            String errorAddr = "";
                            if (msg.obj instanceof String) {
                                errorAddr = (String) msg.obj;
                            }
                            if ((devInfo.mDeviceAddr != null) && (!devInfo.mDeviceAddr.equals(errorAddr))) {
                                Log.e(TAG, "[connect ]msg_socket_connect_failed info.mDeviceAddr=" + devInfo.mDeviceAddr + ", while addr = " + errorAddr);
                                return;
                            }

                            // The failure is reported as 1013 with the address from the message,
                            // and close removes the entry. The next request 1 therefore starts
                            // from DISCONNECTED.
                            replyTo(100, parenttype, 1013, errorAddr);
                            close(parentDevType);

                            break;
                        case 1011:
                            replyTo(100, parenttype, 1011, "");
                            break;
                        case 1012:
                            // Both transitions to OPENED hold the wake lock. It stays held until
                            // closeEx releases it.
                            devInfo.mDeviceState = State.OPENED;
                            mStateMap.put(parentDevType, devInfo);

                            acquireWakeLock();

                            replyTo(100, childtype, 1012, msg.obj);
                            Log.i(TAG, "PROBING => BluetoothMessage.msg_socket_connected =" + devInfo.mDeviceAddr);
                            break;
                        default:
                            break;
                    }
                    break;

                case OPENED:
                    switch (msg.what) {
                        // Codes 200 and 300 are relayed unchanged to the client under the same
                        // what, with the parent type number in arg1.
                        case 200:
                            replyTo(200, parenttype, msg.arg2, msg.obj);
                            break;
                        case 2:
                            // Requests 2, 5 and 6 need a current worker and are silently dropped
                            // without one. For 2 and 5, msg.obj must be a HashMap.
                            if (mWorker == null) {
                                return;
                            }
                            IWorker worker = mWorker;
                            HashMap map2write = (HashMap) msg.obj;
                            mWorker.sendTo(msg.arg2, map2write);
                            break;
                        case 1007:
                        case 1014:
                            if (devInfo == null) {
                                return;
                            }
                            // For a close or loss event, the address is taken from msg.obj when it
                            // is a String, and is empty otherwise.
                            String addr = "";
                            if (msg.obj instanceof String) {
                                addr = (String) msg.obj;
                            }

                            // With arg2 = 0, an event naming a different address than the stored
                            // one is ignored, and the open connection is kept.
                            if (msg.arg2 == 0 && (msg.obj instanceof String) && (devInfo.mDeviceAddr != null) && (!(devInfo.mDeviceAddr.equals(addr)))) {
                                return;
                            }

                            // closeEx resets the entry to DISCONNECTED and releases the worker and
                            // wake lock, but leaves the entry in mStateMap.
                            closeEx(devInfo);
                            Log.i(TAG, "MMeasureService bluetooth shut ? = " + msg.arg2);

                            // When arg2 is 0, the client gets 1014 and the search is cancelled,
                            // which also clears the filter. Any other arg2 is reported as 1007 and
                            // the discovery is kept.
                            if (msg.arg2 == 0) {
                                Log.i(TAG, "MMeasureService devType = " + parentDevType);
                                if (parentDevType == null) {
                                    return;
                                }
                                Log.i(TAG, "MMeasureService info.mDeviceAddr = " + devInfo.mDeviceAddr + ", dev=" + addr);
                                if ((devInfo.mDeviceAddr != null) && (!(devInfo.mDeviceAddr.equals(addr)))) {
                                    return;
                                }
                                replyTo(100, BFactory.getDeviceNum(devInfo.mDeviceTypeParent), 1014, addr);
                                // 停止搜寻
                                cancelSearch(devInfo);
                            } else {
                                replyTo(100, BFactory.getDeviceNum(devInfo.mDeviceTypeParent), 1007, addr);
                            }

                            BFactory.closeWorker(childDevType);
                            break;
                        case 300:
                            replyTo(300, parenttype, msg.arg2, msg.obj);
                            break;
                        case 5:
                            if (mWorker == null) {
                                return;
                            }
                            HashMap map2 = (HashMap) msg.obj;
                            mWorker.sendRelayTo(msg.arg2, map2);
                            break;
                        case 6:
                            if (mWorker == null) {
                                return;
                            }
                            mWorker.cancelRelay(msg.arg2);
                            break;
                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }

            // The entry can be absent here, either because close removed it or because the
            // message's type never had one.
            if (mStateMap.get(parentDevType) != null) {
                Log.i(TAG, "[connect] after devType = " + parentDevType + "old state = " + oldState + ",state new=" + mStateMap.get(parentDevType).mDeviceState + ", " + "info=" + devInfo + ",map=" + mStateMap + "-" + MMeasureService.this);
            }
        }
    };

    public MMeasureService() {
    }

    @Override public void onCreate() {
        Log.i(TAG, "MMeasureService Version V1.0.13@2017_03_21");
        // The service and this handler are handed to BFactory before any client request can
        // arrive. The wake lock is taken at creation as well as when a device opens.
        BFactory.setCallback(MMeasureService.this, mHandler);
        acquireWakeLock();
        super.onCreate();
    }

    @Override public void onDestroy() {
        Log.i(TAG, "MMeasureService destroy");
        if (mWorker != null) {
            mWorker.uninit();
            mWorker = null;
        }
        if (mDiscovery != null) {
            mDiscovery.cancel();
            mDiscovery.uninit(MMeasureService.this);
            mDiscovery = null;
        }
        releaseWakeLock();
        super.onDestroy();
    }

    @Override public IBinder onBind(Intent intent) {
        Log.i(TAG, "MMeasureService onBind");
        // Each bind wraps the same mHandler, so every client request goes through the state
        // machine above.
        messenger = new Messenger(mHandler);
        return messenger.getBinder();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "MMeasureService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override public void onRebind(Intent intent) {
        Log.i(TAG, "MMeasureService onRebind");
        messenger = new Messenger(mHandler);
        super.onRebind(intent);
    }

    @Override public boolean onUnbind(Intent intent) {
        Log.i(TAG, "MMeasureService onUnbind");
        // Returning true asks the system to call onRebind on the next bind. Clearing
        // replyMessenger stops replies until the client sends a message with replyTo again.
        replyMessenger = null;
        return true;
    }

    private void search(DeviceType parent, String address) {
        Log.i(TAG, "search +");
        // The search always runs on the parent type's discovery. init must be called before
        // search.
        mDiscovery = BFactory.getDiscovery(parent);
        if (mDiscovery == null) {
            notSupport(parent);
            return;
        }

        mDiscovery.init(MMeasureService.this);
        mDiscovery.search(parent, address);
        Log.i(TAG, "search -");
    }

    private void research(DeviceType child, String address) {
        Log.i(TAG, "research +");
        // Research uses the child type's discovery, which is how a search continues on the child's
        // channel after the parent's discovery found the device.
        mDiscovery = BFactory.getDiscovery(child);
        if (mDiscovery == null) {
            notSupport(child);
            return;
        }

        mDiscovery.init(MMeasureService.this);
        mDiscovery.research(child, address);
        Log.i(TAG, "research -");
    }

    private void notSupport(DeviceType devType) {
        // The client gets 1008 with the type's device number and a null obj, then close runs on
        // that type. Only an mStateMap entry keyed by that type is removed.
        replyTo(100, BFactory.getDeviceNum(devType), 1008, null);
        close(devType);
    }

    private void open(DeviceType parent, DeviceType child, String address, int timeout) {
        Log.i(TAG, "open +" + address + ",child=" + child);
        // Any running discovery is cancelled first, so discovery results for the old search are
        // not mixed with the opening attempt.
        if (mDiscovery != null)
            mDiscovery.cancel();

        mDiscovery = BFactory.getDiscovery(child);
        if (mDiscovery == null) {
            notSupport(child);
            return;
        }

        mDiscovery.init(MMeasureService.this);
        // 开始打开设备，开启相应Worker
        mWorker = BFactory.getWorker(child);
        if (mWorker == null) {
            return;
        }
        // If BFactory has no worker for the child, open returns here. In that case the child is
        // not recorded and no notification is shown.
        mWorker.init(address, timeout);

        // The parent-to-child mapping recorded here is what the handler reads when a message has
        // no child bits. closeEx resets it to 0.
        BFactory.setChild(BFactory.getDeviceNum(parent), BFactory.getDeviceNum(child));

        showNotification();
        Log.i(TAG, "open -");
    }

    private void close(DeviceType parent) {
        Log.i(TAG, "close +");
        // Only an existing entry is torn down. The notification is closed even when the type has
        // no entry.
        DeviceInfo devInfo = mStateMap.get(parent);
        if (devInfo != null) {
            closeEx(devInfo);
            cancelSearch(devInfo);
            Log.i(TAG, "mStateMap.remove");
            mStateMap.remove(devInfo.mDeviceTypeParent);
        }
        closeNotification();
        Log.i(TAG, "close -");
    }

    private void closeEx(DeviceInfo devInfo) {
        Log.i(TAG, "closeEx +");
        // The worker is released only if one is current. mWorker is shared, so this releases
        // whichever worker was opened last, not necessarily the one for devInfo.
        if (mWorker != null) {
            mWorker.uninit();
            BFactory.closeWorker(devInfo.mDeviceTypeChild);
            mWorker = null;
        }
        // The address is cleared and the state set to DISCONNECTED, but the filter and types are
        // kept. cancelSearch is what clears the filter.
        if (devInfo != null) {
            devInfo.mDeviceAddr = null;
            devInfo.mDeviceState = State.DISCONNECTED;
            BFactory.setChild(BFactory.getDeviceNum(devInfo.mDeviceTypeParent), 0);
        }
        // The wake lock is released on every closeEx, even while another parent type's entry is
        // still OPENED.
        releaseWakeLock();

        Log.i(TAG, "closeEx -");
    }

    private void cancelSearch(DeviceInfo devInfo) {
        Log.i(TAG, "cancelSearch +");
        // The current discovery is cancelled, uninitialised and dropped, and BFactory closes the
        // parent's discovery. devInfo must be non-null here when a discovery exists.
        if (mDiscovery != null) {
            mDiscovery.cancel();
            mDiscovery.uninit(MMeasureService.this);
            mDiscovery = null;
            BFactory.closeDiscovery(devInfo.mDeviceTypeParent);
        }
        if (devInfo != null) {
            devInfo.mDeviceFilter = null;
        }
        Log.i(TAG, "cancelSearch -");
    }

    private  State getState(DeviceType parent){
        Log.i(TAG, "getState +");
        DeviceInfo devInfo = mStateMap.get(parent);
        // A type with no map entry reads as DISCONNECTED, so a new or closed type takes the
        // request 1 path.
        State ret = devInfo == null?State.DISCONNECTED:devInfo.mDeviceState;
        Log.i(TAG, "^_^ getState -, dev=" + parent  + ", info=" + devInfo + ",remain size=" + mStateMap.size() + "mStateMap=" + mStateMap.hashCode());
        return ret;
    }

    private int getStatus(DeviceType parent) {
        Log.i(TAG, "getStatus +");
        // SEARCHING maps to 1002, OPENING to 1011 and OPENED to 1012. DISCONNECTED, PROBING, FOUND
        // and RESEARCH all report 1001.
        int ret = 1001;
        State state = getState(parent);
        switch (state) {
            case SEARCHING:
                ret = 1002;
                break;
            case OPENING:
                ret = 1011;
                break;
            case OPENED:
                ret = 1012;
                break;
            default:
                ret = 1001;
                break;
        }
        Log.i(TAG, "getStatus -");
        return ret;
    }

    private int replyTo(int what, int arg, int arg2, Object address) {
        Log.i(TAG, "replyTo +");
        int ret = 0;
        // When no client Messenger is known, the reply is dropped and 0 is returned, as if it had
        // been sent. Callers in this class ignore the result.
        if (null == replyMessenger) {

            return ret;
        }

        // Message.obtain reuses a pooled message. arg1 usually carries a device number and arg2 a
        // result code.
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg;
        msg.arg2 = arg2;
        msg.obj = address;
        try {
            replyMessenger.send(msg);
        } catch (RemoteException e) {
            // A dead or failing client gives -1. The state changes already made are kept.
            ret = -1;
            e.printStackTrace();
        }
        Log.i(TAG, "replyTo -");
        return ret;
    }

    /**
     * 获取电源锁
     */
    private void acquireWakeLock() {
        Log.i(TAG, "acquireWakeLock +");
        // The lock is created lazily and is not reference counted. Repeated acquire calls from
        // onCreate and from each OPENED transition are therefore undone by a single release.
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            mWakeLock.setReferenceCounted(false);
        }

        mWakeLock.acquire();

        Log.i(TAG, "acquireWakeLock -");
    }

    /**
     * 释放设备电源锁
     */
    private void releaseWakeLock() {
        Log.i(TAG, "releaseWakeLock +");
        // The lock is released only while held, and the object is dropped so the next acquire
        // creates a new one. A lock that was never acquired is left as it is.
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
        Log.i(TAG, "releaseWakeLock -");
    }

    /**
     * Connection state of one parent device type: the parent and the child being opened, the
     * state, the address opened and the filter (address or name tag) the client asked for.
     */
    static class DeviceInfo {
        DeviceType mDeviceTypeParent;
        DeviceType mDeviceTypeChild;
        /**
         * Only the handler changes this field, apart from closeEx, which sets it to DISCONNECTED.
         */
        State mDeviceState;
        String mDeviceAddr;
        /**
         * The filter is either a string to look for in discovery results or an address to probe.
         * Null or ":" means that any result may open, provided BFactory allows auto open for the
         * child type.
         */
        String mDeviceFilter;
    }

    /**
     * Called by open after a worker has been initialised. closeNotification is called by close.
     * Both bodies are empty.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification() {
    }

    private void closeNotification() {
    }

}
