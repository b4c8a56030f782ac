/*
 * Client side of a Messenger link to MMeasureService. connect() binds to the service, and
 * onServiceConnected wraps the binder in sendMessenger and sends what 4. After that, the open,
 * measure and command methods post Messages whose arg1 holds the code typeCodes gives the current
 * measureType. Replies reach mSubHandler through replyMessenger; it keeps scanned names and signal
 * values in two parallel lists and hands status (512), found-device (513) and result (514)
 * messages to the activity's onMessage. While sendMessenger is null, every send returns without
 * sending. disconnect() only unbinds, while shutdownService() also stops the service and ends the
 * process.
 */
package com.sellarel.mcloudlib;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.mcloud.background.abHelper.BFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class BluetoothSearcher {

    /**
     * Maps each measureType name to the integer code sent as arg1 and compared with reply
     * handlers; every lookup unboxes, so a name that is not a key throws NullPointerException.
     */
    private static HashMap<String, Integer> typeCodes = new HashMap<String, Integer>();

    private static HashMap<String, String> typeNames = new HashMap<String, String>();

    static {
        typeCodes.put("mCloud-P", 1);
        typeCodes.put("mCloud-O", 2);
        typeCodes.put("mCloud-ET", 3);
        typeCodes.put("mCloud-S", 4);
        typeCodes.put("mCloud-FH", 5);
        typeCodes.put("mCloud-ECG", 6);
        typeCodes.put("mCloud-ECG2", 206);
        typeCodes.put("mCloud-UR", 7);
        typeCodes.put("mCloud-T", 8);
        typeCodes.put("mCloud-W", 9);
        typeCodes.put("mCloud-PTWO", 11);
        typeCodes.put("mCloud-PA", 12);
        typeCodes.put("mCloud-PALL", 13);
        typeCodes.put("Electronic-Scale", 14);
        typeCodes.put("mCloud_BFH", 15);
        typeCodes.put("mCloud_BT_FH", 17);
        typeCodes.put("mCloud_FHM", 18);
        typeCodes.put("mCloud-OTWO", 21);
        typeCodes.put("mCloud-OALL", 22);
        typeCodes.put("mCloud-", 100);
        typeCodes.put("mCloud-WEL", 101);
        typeCodes.put("mCloud-WEL2", 104);
        typeCodes.put("", 105);
        typeCodes.put("mCloud-B", 200);
        typeCodes.put("SJM", 201);
    }

    private BaseActivity activity;

    private String measureType;

    private String deviceName;

    private Integer rssi;

    /**
     * Device names reported during a scan, in arrival order and without duplicates; rssiList holds
     * the signal value for the same index, and startMeasure and openDefaultDevice empty both
     * lists.
     */
    private ArrayList<String> foundDevices = new ArrayList<String>();

    private ArrayList<Integer> rssiList = new ArrayList<Integer>();

    private String target;

    private Messenger sendMessenger;

    /**
     * Created in connect() around mSubHandler and set as replyTo on every outgoing Message, so the
     * service's answers arrive on that handler.
     */
    private Messenger replyMessenger;

    BluetoothSearcher(BaseActivity activity) {
        this.activity = activity;
        // Defaults to "mCloud-S", whose code is 4, until setMeasureType changes it.
        this.measureType = "mCloud-S";
    }

    public void connect() {
        if (sendMessenger != null) {
            return;
        }

        // The guard above only skips when sendMessenger exists, and that is set only in
        // onServiceConnected, so a call made while a bind is still pending reaches this point
        // again.
        replyMessenger = new Messenger(mSubHandler);

        // disconnect() and shutdownService() null connection; restoring it from serviceConnection,
        // which holds the same anonymous object, lets the next unbind find it.
        connection = serviceConnection;
        Intent intent = new Intent();
        intent.setClass(activity, MMeasureService.class);

        // 3、绑定服务
        activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void shutdownService() {
        if (connection == null) {
            return;
        }
        activity.unbindService(connection);

        sendMessenger = null;
        connection = null;

        try {
            // Blocks the calling thread for 360 ms between unbinding and stopping the service; an
            // interrupt only prints the trace and carries on.
            Thread.sleep(360);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 4、关闭服务
        Intent intent = new Intent(this.activity, MMeasureService.class);
        activity.stopService(intent);

        // 5、杀死后台进程
        ActivityManager activityMgr = (ActivityManager) activity
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses(activity.getPackageName());

        // The process kills its own pid and then exits the VM, so callers must not expect this
        // method to return.
        int pid = Process.myPid();
        Process.killProcess(pid);
        // 6、关闭虚拟机
        System.exit(0);
    }

    /**
     * Unbinds from the service and keeps the process, so that the screen started next binds it
     * for its own device.
     */
    public void disconnect() {
        if (connection == null) {
            return;
        }
        activity.unbindService(connection);
        sendMessenger = null;
        connection = null;
    }

    public String getMeasureType() {
        return measureType;
    }

    public int getMeasureTypeCode() {
        // With the default "mCloud-S" this returns 4; an unknown measureType throws
        // NullPointerException while unboxing.
        return typeCodes.get(measureType);
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTarget() {
        return this.target;
    }

    public void setMeasureType(String measureType) {
        this.measureType = measureType;
    }

    public void startMeasure() {
        foundDevices.clear();
        rssiList.clear();
        // Sends what 1 with the type code in both arg1 and arg2, e.g. 4 and 4 for "mCloud-S".
        sendMessageWithCode(1, typeCodes.get(this.measureType));
    }

    public String[] getDevices() {
        return foundDevices.toArray(new String[foundDevices.size()]);
    }

    public Integer[] getRssiList() {
        return rssiList.toArray(new Integer[rssiList.size()]);
    }

    public void openDefaultDevice() {
        Log.i("MeausreHelper", "open() in measure helper...");
        // Clears both scan lists before asking the service, through openDevice, to open ":".
        foundDevices.clear();
        rssiList.clear();

        String dev = ":";
        if (dev != "" && dev != null && dev != ":") {
            foundDevices.add(dev);
        }

        openDevice(dev);
    }

    public void openDevice(String deviceName) {
        Log.i("MeausreHelper", "open " + deviceName + " in measure helper...");
        this.deviceName = deviceName;
        // Handler 0 leaves arg1 as the bare type code; obj carries the device name string.
        sendMessage(1, 0, this.deviceName);
    }

    public void openDeviceWithChild(String deviceName, int child) {
        Log.i("MeausreHelper", "open " + deviceName + " in measure helper... with child" + child);
        this.deviceName = deviceName;
        // The child goes into the upper 16 bits of arg1 and into arg2: with "mCloud-S" (4) and
        // child 2, arg1 = 4 | 0x20000 = 131076 and arg2 = 2.
        sendMessage(1, child, this.deviceName);
    }

    public void sendCommandType1() {
        // Sends what 2 with arg2 1, the same message notifyFetalData sends.
        sendMessageWithCode(2, 1);
    }

    public void sendCommandType2() {
        sendMessageWithCode(2, 2);
    }

    public void sendCommandType6() {
        sendMessageWithCode(2, 6);
    }

    public void sendCommandType3() {
        sendMessageWithCode(2, 3);
    }

    public void sendCommandType8() {
        sendMessageWithCode(2, 8);
    }

    public void sendCommandType6b() {
        // Same message as sendCommandType6, sendCommandType6c and sendCommandType6d: what 2, arg2
        // 6.
        sendMessageWithCode(2, 6);
    }

    public void sendCommandType5() {
        sendMessageWithCode(2, 5);
    }

    public void sendCommandType11() {
        sendMessageWithCode(2, 11);
    }

    public void sendCommandType7() {
        sendMessageWithCode(2, 7);
    }

    public void sendCommand3() {
        // Uses what 3 with arg2 0, not the what 2 command channel.
        sendMessageWithCode(3, 0);
    }

    public void sendCommand4() {
        // what 4 with arg2 0; onServiceConnected sends this as soon as the binding is made.
        sendMessageWithCode(4, 0);
    }

    public void sendCommandType2b() {
        sendMessageWithCode(2, 2);
    }

    public void sendCommandType3b() {
        sendMessageWithCode(2, 3);
    }

    public void sendCommandType10() {
        sendMessageWithCode(2, 10);
    }

    public void sendCommandType5b() {
        sendMessageWithCode(2, 5);
    }

    public void sendCommandType6c() {
        sendMessageWithCode(2, 6);
    }

    public void sendCommandType6d() {
        sendMessageWithCode(2, 6);
    }

    public void sendCommandType4() {
        sendMessageWithCode(2, 4);
    }

    public void sendCommandType7b() {
        sendMessageWithCode(2, 7);
    }

    public void sendCommandType5c() {
        sendMessageWithCode(2, 5);
    }

    public void sendCommandType2c() {
        sendMessageWithCode(2, 2);
    }

    public void sendCommandType3c() {
        sendMessageWithCode(2, 3);
    }

    public void sendCommandType4b() {
        sendMessageWithCode(2, 4);
    }

    public void sendCommandType8b() {
        sendMessageWithCode(2, 8);
    }

    /**
     * Variants as the b, c and d ones, the first digit being the command: 20 starts (the bench shows
     * MEASURE_CMD_START with it), 31 stops (shown with the stop command).
     */
    public void sendCommandType20() {
        sendMessageWithCode(2, 2);
    }

    public void sendCommandType31() {
        sendMessageWithCode(2, 3);
    }

    public void sendCommandType60() {
        // Unlike 20 and 31, this passes 60 through unchanged as arg2.
        sendMessageWithCode(2, 60);
    }

    /**
     * The fetal monitor's bytes are queued in its protocol; this asks the service to send them.
     */
    public void notifyFetalData() {
        sendMessageWithCode(2, 1);
    }

    public void sendCommand(int code) {
        // General form of the sendCommandType methods: what 2 with arg2 set to code.
        sendMessageWithCode(2, code);
    }

    public void sendData(int bhandler, byte[] data) {
        // The bytes travel in a HashMap under the key "data", with bhandler as arg2 and the plain
        // type code in arg1.
        sendMessageWithData(2, bhandler, data);
    }

    // Class for interacting with the main interface of the service.

    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Until this runs, every send method returns without sending, so calls made right
            // after connect() are lost.
            sendMessenger = new Messenger(service);
            sendCommand4();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * Fields initialize in textual order, so this captures the object already assigned to
     * connection above; connect() uses it to put connection back after it was nulled.
     */
    private final ServiceConnection serviceConnection = connection;

    private void sendMessage(int what, int handler, String data) {
        if (sendMessenger == null) {
            return;
        }

        Message message = Message.obtain(null, 0);
        message.what = what;
        // device type in the low bits, child handler in the upper 16 bits
        message.arg1 = typeCodes.get(this.measureType) | (handler << 16);
        // arg2 repeats the handler unshifted.
        message.arg2 = handler;
        message.obj = data;
        message.replyTo = replyMessenger;

        try {
            sendMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void sendMessageWithData(int what, int handler, byte[] data) {
        if (sendMessenger == null) {
            return;
        }
        HashMap<String, Object> objectParams = new HashMap<String, Object>();
        objectParams.put("data", data);

        Message message = Message.obtain(null, 0);
        message.what = what;
        message.arg1 = typeCodes.get(this.measureType);
        message.arg2 = handler;
        message.obj = objectParams;
        message.replyTo = replyMessenger;

        try {
            sendMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void sendMessageWithCode(int what, int handler) {
        if (sendMessenger == null) {
            return;
        }

        Message message = Message.obtain(null, 0);
        message.what = what;
        // arg1 is the bare type code here, without the shifted handler that sendMessage adds.
        message.arg1 = typeCodes.get(this.measureType);
        message.arg2 = handler;
        message.obj = null;
        message.replyTo = replyMessenger;

        try {
            sendMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler() attaches to the Looper of the thread constructing BluetoothSearcher, so that
     * thread needs one, and all replies are handled there.
     */
    Handler mSubHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Read again for each message, so setMeasureType between replies changes which
            // handlers count as this device's.
            int type = typeCodes.get(measureType);
            Log.i("MeausreHelper", "[connect]MeasureActivity----->msg.what:" + msg.what
                    + "-->msg.arg1:" + msg.arg1 + "-->msg.arg2:" + msg.arg2 + "obj =" + msg.obj);

            switch (msg.what) {
                // status report from the service
                case 100:
                    Log.i("MeausreHelper", "MeasureActivity result msg_status received" + msg.arg1
                            + "params = " + msg.arg2);

                    // arg1 0 triggers the default open whatever the arg2 code below is.
                    if (msg.arg1 == 0) {
                        openDefaultDevice();
                    }
                    switch (msg.arg2) {
                        case 1006:
                            break;
                        case 1001:
                            openDefaultDevice();
                            break;
                        case 1002:
                            break;
                            // 搜索到新的设备
                        case 1003: {
                            // For 1003 the service sends a map holding the name under "detail" and
                            // the signal under "rssi".
                            HashMap<String, Object> params =
                                    (HashMap<String, Object>) msg.obj;
                            deviceName = (String) params.get("detail");
                            rssi = (Integer) params.get("rssi");
                            Log.i("MeausreHelper", "MeasureActivity device received " + deviceName);

                            // Only the first report of a name is stored, so its rssi stays the
                            // first value seen; repeated reports still reach the activity as 513.
                            if (!foundDevices.contains(deviceName)) {
                                foundDevices.add(deviceName);
                                rssiList.add(rssi);
                            }
                            Message tempMessage =
                                    mSubHandler.obtainMessage(513);
                            tempMessage.obj = deviceName;
                            activity.onMessage(tempMessage);
                        }

                            break;
                        default:
                            break;
                    }

                    // Status codes also reach the activity as 512 when BFactory.isChild holds in
                    // either argument order, with the status code moved to arg1; 1003 passes this
                    // check too.
                    if (BFactory.isChild(type, msg.arg1) || BFactory.isChild(msg.arg1, type)) {
                        Message message = mSubHandler.obtainMessage(512);
                        message.arg1 = msg.arg2;
                        // For 1012 under type codes 105, 3 or 4, obj is a map whose "status"
                        // becomes arg2 and whose "detail" becomes obj; otherwise obj stays null.
                        if (msg.arg2 == 1012
                                && (type == 105
                                || type == 3
                                || type == 4)) {
                            HashMap<String, Object> tempParams =
                                    (HashMap<String, Object>) msg.obj;
                            message.arg2 = (Integer) tempParams.get("status");
                            message.obj = tempParams.get("detail");
                        }
                        // 1013 carries a plain String, forwarded as obj.
                        if (msg.arg2 == 1013) {
                            String message2 = (String) msg.obj;
                            message.obj = message2;
                        }
                        activity.onMessage(message);
                    }

                    break;
                // measurement result from the service
                case 200:
                    // For results, arg1 names the producing handler, and only isChild(type,
                    // bhandler) is checked, not both orders as for status.
                    int bhandler = msg.arg1;
                    // The cast runs before that check, so a non-map obj throws even for a result
                    // that would only be logged.
                    HashMap<String, Object> objParams =
                            (HashMap<String, Object>) msg.obj;
                    if (BFactory.isChild(type, bhandler)) {
                        Message message =
                                mSubHandler.obtainMessage(514);
                        // The activity gets 514 with the service's arg2 in arg1, the unboxed
                        // "status" in arg2 and "detail" as obj; a missing "status" throws
                        // NullPointerException.
                        message.arg1 = msg.arg2;
                        message.arg2 = (Integer) objParams.get("status");
                        message.obj = objParams.get("detail");

                        activity.onMessage(message);
                        Log.v("MeausreHelper",
                                "result received" + msg.arg1 + "status ="
                                        + message.arg2 + "params = " + msg.obj);
                    } else {
                        Log.v("MeausreHelper", "result received" + msg.arg1 + "params = "
                                + msg.obj);
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };
}
