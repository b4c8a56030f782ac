/*
 * Connects the fetal heart device to the BTCommunicator framework. It hands packing, unpacking,
 * expiry and validity to a single BleFetalHeartProtocal and forwards each reply to the UI handler.
 * The protocol is initialized in the constructor and released in uninit before the base class is
 * released. loadclass registers a BFactory descriptor that names this class as the worker for the
 * device type.
 */
package com.sellarel.mcloud.background.blefetalheart;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.BTCommunicator;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;

import java.util.HashMap;

public class BleFetalHeartWorker extends BTCommunicator {
    private Handler mHandler = null;
    private BleFetalHeartProtocal mProtocal = new BleFetalHeartProtocal();

    public BleFetalHeartWorker(Handler handler, IChannel channel) {
        super(handler, channel);

        mHandler = handler;

        mProtocal.init();
    }

    public static void loadclass() {
        MeasureDevice obj = new MeasureDevice();
        obj.type = DeviceType.BT_FETAL_HEART;
        obj.deviceId = 15;
        // The device lists its own id as its only child id.
        obj.childDeviceIds = new int[]{15};
        obj.channelType = BFactory.ChannelType.BT_2;
        obj.isAutoOpen = true;
        obj.workerClass = BleFetalHeartWorker.class;
        BFactory.registerMeasureDevice(obj);
    }

    @Override
    public int uninit() {
        mProtocal.uninit();
        return super.uninit();
    }

    @Override
    public Request onNextOperation(Reply msg) {
        Message message = mHandler.obtainMessage();
        message.what = 200;
        // arg1 packs the device number into the high 16 bits and its parent type into the low
        // bits.
        message.arg1 = (BFactory.getDeviceNum(getDeviceType()) << 16) | BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()));
        message.arg2 = msg.command;
        // Status and detail travel in a map under the keys "status" and "detail". The message is
        // posted 100 ms later, and no next request is returned.
        HashMap<Object, Object> data = new HashMap<Object, Object>();
        data.put("status", msg.status);
        data.put("detail", msg.detail);
        message.obj = data;
        mHandler.sendMessageDelayed(message, 100);

        return null;
    }

    @Override
    public void onPrevOperatrion(HashMap<?, ?> temp) {
    }

    @Override
    public byte[] pack(Request request) {
        return mProtocal.pack(request);
    }

    @Override
    public Reply[] unpack(int command, byte[] data) {
        Log.v("ClientWoker", "recv data size" + data.length);
        return mProtocal.unpack(command, data);
    }

    @Override
    public int getExpiration(int command) {
        return mProtocal.getExpiration(command);
    }

    @Override
    public boolean isValid(int command, int status) {
        return mProtocal.isValid(command, status);
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.BT_FETAL_HEART;
    }
}
