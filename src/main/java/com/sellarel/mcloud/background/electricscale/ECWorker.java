/*
 * Connects the BLE electronic scale to the BTCommunicator framework. loadclass registers the
 * device description with BFactory, and each instance passes packing, unpacking, timeouts and
 * reply matching to its own ECProtocal. Each decoded Reply reaches onNextOperation, which forwards
 * it to the Handler given at construction.
 */
package com.sellarel.mcloud.background.electricscale;

import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.BTCommunicator;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;

import java.util.HashMap;
import java.util.Map;

public class ECWorker extends BTCommunicator {

    private Handler mHandler = null;

    private ECProtocal mECProtocal = new ECProtocal();

    /**
     * Must run before BFactory can build this worker. It registers device id 14 with child id 0x0E
     * on a BLE channel, set to open automatically, with ECWorker as the class to create.
     */
    public static void loadclass() {
        MeasureDevice md = new MeasureDevice();
        md.type = DeviceType.ELECTRONIC_SCALE;
        md.deviceId = 14;
        md.childDeviceIds = new int[] { 0x0E };
        md.channelType = BFactory.ChannelType.BLE;
        md.isAutoOpen = true;
        md.workerClass = ECWorker.class;
        BFactory.registerMeasureDevice(md);
    }

    public ECWorker(Handler handler, IChannel channel) {
        super(handler, channel);
        // Kept so that onNextOperation can post results to the same Handler.
        mHandler = handler;
    }

  
    @Override
    public Request onNextOperation(Reply res) {
       
        // 返回结果
        Message msg=mHandler.obtainMessage();
        msg.what = 200;
        // Puts the device number in the high 16 bits and its parent type in the low bits; number 3
        // with parent 1 gives 0x30001.
        msg.arg1 = (BFactory.getDeviceNum(getDeviceType()) << 16) | BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()));
        msg.arg2 = res.command;
        // detail is turned back into text with the default charset, as getBytes in unpack used; a
        // null detail stays null.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("status", res.status);
        if (res.detail == null)
            map.put("detail", null);
        else
            map.put("detail", new String(res.detail));
        msg.obj = map;
        // Posted after 100 ms; null is returned in place of a next Request.
        mHandler.sendMessageDelayed(msg,100);
        return null;
    }

    @Override
    public byte[] pack(Request req) {
        return mECProtocal.pack(req);
    }

    @Override
    public Reply[] unpack(int curCmd, byte[] data) {
        return mECProtocal.unpack(curCmd, data);
    }

    @Override
    public int getExpiration(int cmd) {
        return mECProtocal.getExpiration(cmd);
    }

    @Override
    public boolean isValid(int expect, int cmd) {
        return mECProtocal.isValid(expect, cmd);
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.ELECTRONIC_SCALE;
    }

    /**
     * Does nothing before an operation; the detail map is ignored.
     */
    @Override
    public void onPrevOperatrion(HashMap<?, ?> detail) {
    }
}
