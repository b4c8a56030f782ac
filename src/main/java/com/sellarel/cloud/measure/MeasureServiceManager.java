/*
 * Singleton that binds to MMeasureService through a Messenger, sends it commands as Messages and
 * passes the service's replies on to registered listeners. init must run first: it stores the
 * application context and starts the bind. Until onServiceConnected sets serviceMessenger, every
 * send returns without doing anything. Each command puts a message id in what, the device type in
 * arg1 and a subcommand or value in arg2, and sets replyTo to a messenger over the handler. The
 * handler then hands each reply to every listener while holding the shared lock. release unbinds
 * and clears the service messenger.
 */
package com.sellarel.cloud.measure;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.sellarel.cloud.setting.PermissionHelper;
import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.temperature.TemperatureData;
import com.sellarel.mcloud.data.bean.java.CloudDevice;

import java.util.ArrayList;
import java.util.List;

public class MeasureServiceManager {

    /**
     * Guarded by lock, because the handler walks this list while listeners can be added or
     * removed.
     */
    private List<MessageListener> listeners = new ArrayList<MessageListener>();
    /**
     * Static and set only by init, so bindService and unbindService fail with a null context if
     * init has not run.
     */
    private static Context appContext;
    /**
     * Set in onServiceConnected and cleared in unbindService; while it is null, sendMessage and
     * sendEncodedMessage drop the message.
     */
    private Messenger serviceMessenger;
    /**
     * Wraps the handler and is attached as replyTo, so the service's answers reach the listeners.
     */
    private Messenger replyMessenger;
    /**
     * Set as soon as the bind is requested, before the connection exists, so that unbindService
     * pairs with it only once.
     */
    private boolean bound;
    private static String TAG = "h";
    private static MeasureServiceManager instance;

    private MeasureServiceManager() {
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls still share one instance.
     */
    public synchronized static MeasureServiceManager getInstance() {
        if (instance == null) {
            instance = new MeasureServiceManager();
        }
        return instance;
    }

    /**
     * 传入上下文，绑定测量服务
     */
    public static void init(Context ctx) {
        // Stores the application context, not the passed component, because the static field
        // outlives the caller.
        appContext = ctx.getApplicationContext();
        MeasureServiceManager.getInstance().bindService();
        Log.i(TAG, "+init()");
    }

    public static void release() {
        MeasureServiceManager.getInstance().unbindService();
        Log.i(TAG, "+unInit()");
    }

    private void bindService() {

        // Stops a rebind only once the connection is up, since serviceMessenger is filled in
        // asynchronously by onServiceConnected.
        if (serviceMessenger != null) {
            return;
        }
        Log.i(TAG, "+bind()");
        replyMessenger = new Messenger(handler);
        final Intent intent = new Intent(appContext,
                MMeasureService.class);
        appContext.bindService(intent, connection,
                Context.BIND_AUTO_CREATE);
        bound = true;
    }

    /**
     * bound is cleared after unbinding, so a second release call does nothing.
     */
    private void unbindService() {
        if (bound) {
            Log.i(TAG, "+unbind()");
            appContext.unbindService(connection);
            serviceMessenger = null;
            bound = false;
        }
    }

    /**
     * Shared by addListener, removeListener and the handler, so a dispatch never overlaps a change
     * to the list.
     */
    public static final Object lock = new Object();

    public void addListener(MessageListener listener) {
        synchronized (lock) {
            // The contains check keeps a listener from being added twice, which would make it
            // receive each reply twice.
            if (!listeners.contains(listener)) {
                Log.i(TAG, "+addListener():" + listener.hashCode());
                listeners.add(listener);
            }
        }
    }

    public void removeListener(MessageListener listener) {
        synchronized (lock) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
                Log.i(TAG, "+removeListener():" + listener.hashCode());
            }
        }
    }

    /**
     * Plain commands use what 2, with the subcommand in arg2; start sends subcommand 1.
     */
    public void sendStartCommand(CloudDevice model) {
        sendCommand(model, 2, 1);
    }

    public void sendStopCommand(CloudDevice model) {
        sendCommand(model, 2, 2);
    }

    public void sendSyncCommand(CloudDevice model) {
        sendCommand(model, 2, 6);
    }

    public void sendQueryCommand(CloudDevice model) {
        sendCommand(model, 2, 3);
    }

    public void sendResetCommand(CloudDevice model) {
        sendCommand(model, 2, 2);
    }

    public void sendReadCommand(CloudDevice model) {
        sendCommand(model, 2, 3);
    }

    public void sendWriteCommand(CloudDevice model) {
        sendCommand(model, 2, 4);
    }

    public void sendBindCommand(CloudDevice model) {
        sendCommand(model, 2, 5);
    }

    public void sendUpdateCommand(CloudDevice model) {
        sendCommand(model, 2, 8);
    }

    public void sendClearOneCommand(CloudDevice model) {
        // The delete count is stored before subcommand 7 is sent; clear-all uses the same path
        // with 255.
        TemperatureData.getInstance().setDeleteNumber(1);
        sendCommand(model, 2, 7);
    }

    public void sendClearAllCommand(CloudDevice model) {
        TemperatureData.getInstance().setDeleteNumber(255);
        sendCommand(model, 2, 7);
    }

    /**
     * Power-off is the only command here that uses what 3, with arg2 0.
     */
    public void sendPowerOffCommand(CloudDevice model) {
        sendCommand(model, 3, 0);
    }

    /**
     * Goes through the encoded path with what 1, so the value is also packed into arg1 and the tag
     * is sent as obj.
     */
    public void sendCommandWithValue(CloudDevice model, String tag, int value) {
        sendEncodedMessage(model, 1, value, tag);
    }

    public void sendWithTag(CloudDevice model, String tag) {
        // The device's tag value is the default; it is replaced by 0 when the tag is empty or is
        // just ":".
        int value = model.getDeviceTagIntValue();

        if (model == null
                ||
                TextUtils.equals(":", tag)
                ||
                TextUtils.isEmpty(tag)) {
            value = 0;
        }

        sendEncodedMessage(model, 1, value,
                tag);
    }

    /**
     * Commands carry no payload object, only the three integers.
     */
    private void sendCommand(CloudDevice device, int msgId, int msgValue) {
        sendMessage(device, msgId, msgValue, null);
    }

    public void sendMessage(CloudDevice device, int msgId, int value, Object obj) {
        if (serviceMessenger == null) {
            return;
        }
        // Takes a pooled Message; the what given here is overwritten on the next line.
        Message msg = Message.obtain(null, 0);
        msg.what = msgId;
        msg.arg1 = getDeviceType(device);
        msg.arg2 = value;
        msg.obj = obj;
        // Without replyTo the service would have no messenger to answer through.
        msg.replyTo = replyMessenger;
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将值左移16位后与设备类型合并编码。
     */
    private void sendEncodedMessage(CloudDevice device, int msgId, int msgValue,
                                    Object obj) {
        if (serviceMessenger == null) {
            return;
        }
        Message msg = Message.obtain(null, 0);
        msg.what = msgId;
        // The value goes in the high 16 bits and the device type in the low 16. For example, value
        // 3 with type 5 gives (3 << 16) | 5 = 196613. The type must fit in 16 bits, and arg2
        // repeats the value unshifted.
        msg.arg1 = (msgValue << 16) | getDeviceType(device);
        msg.arg2 = msgValue;
        msg.obj = obj;
        msg.replyTo = replyMessenger;
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取与设备对应的messageID
     */
    private int getDeviceType(CloudDevice device) {
        // Starts from the parent type and lowers it to the mCloud-P type only when the platform
        // lacks Bluetooth LE support.
        int messageID = device.getParentTypeIntValue();
        // 此处判断平台是否支持低功耗蓝牙。
        boolean isBFactorySupport = PermissionHelper.isBluetoothLeSupported();
        if (isBFactorySupport == false) {
            // Informs BFactory on every call made while LE is unsupported, before the type is
            // chosen.
            BFactory.setBleSipport(isBFactorySupport);
            // 如果手机的系统不提供低功耗蓝牙服务框架。
            if (messageID == CloudDevice.getIntType("mCloud-PALL")) {
                // 降为mCloud-P类型。
                messageID = CloudDevice.getIntType("mCloud-P");
            }

        }

        return messageID;
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0,
                                       IBinder service) {
            // From here on, queued callers can send; before this point their sends were dropped.
            serviceMessenger = new Messenger(service);
            Log.w(TAG, "+onServiceConnected()");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; serviceMessenger keeps its last value.
            Log.w(TAG, "+onServiceDisconnected()");
        }
    };

    /**
     * Created without a Looper argument, so it runs on the Looper of the thread that first calls
     * getInstance.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            synchronized (lock) {
                // With no listeners it returns early and skips super.handleMessage.
                if (listeners.size() <= 0) {
                    return;
                }
                for (MessageListener listener : listeners) {
                    try {
                        // An exception from one listener is swallowed, so the remaining listeners
                        // still get the message.
                        listener.onMessage(msg);
                    } catch (Exception e) {
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives every reply message the service sends back, unfiltered.
     */
    public interface MessageListener {
        void onMessage(Message msg);
    }
}
