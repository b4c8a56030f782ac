/*
 * Registers a BLE body-fat scale with BFactory and serves as its worker. Packing, expiration and
 * validity checks are handed to one BFProtocal instance, while every reply reaching
 * onNextOperation is posted to the handler as message 200 after 100 ms, and the method returns
 * null. unpack watches command-3 replies: one with empty detail arms a 9-second timer and one with
 * content cancels it. If the timer fires, a built reply with command 3, status -1 and detail "err
 * time out" takes the same onNextOperation path.
 */
package com.sellarel.mcloud.background.bodyfat;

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

public class BFWorker extends BTCommunicator
{

    /**
     * Lets BFactory match this scale by either child id and create it with this class as its
     * worker.
     */
    public static void loadclass()
    {
        MeasureDevice devInfo = new MeasureDevice();
        devInfo.type = DeviceType.BODAY_FAT;
        devInfo.deviceId = 0x09;
        devInfo.childDeviceIds = new int[] { 0x09 , 0x0e };
        devInfo.channelType = BFactory.ChannelType.BLE;
        devInfo.isAutoOpen = true;
        devInfo.workerClass = BFWorker.class;

        BFactory.registerMeasureDevice(devInfo);
    }

    public BFWorker(Handler handler, IChannel channel)
    {
        super(handler, channel);
        // Field initializers run after super returns but before this line, so the null initializer
        // of mHandler cannot overwrite the handler set here.
        mHandler = handler;
    }

    private Handler mHandler = null;

    private BFProtocal mBFProtocal = new BFProtocal();

    @Override
    public Request onNextOperation(Reply reply)
    {
        int op = reply.command;

        Message msg = mHandler.obtainMessage();
        msg.what = 200;
        // 在组装时加入厂商和设备id
        msg.arg1 = BFactory.getDeviceNum(getDeviceType()) << 16 | BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()));
        msg.arg2 = reply.command;

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("status", reply.status);
        // Detail bytes are decoded with the platform default charset; a null detail stays null in
        // the map.
        map.put("detail", reply.detail == null ? null : new String(reply.detail));
        msg.obj = map;
        mHandler.sendMessageDelayed(msg, 100);

        return null;
    }

    @Override
    public void onPrevOperatrion(HashMap<?, ?> info)
    {
    }

    @Override
    public byte[] pack(Request request)
    {
        return mBFProtocal.pack(request);
    }

    @Override
    public int getExpiration(int op)
    {
        return mBFProtocal.getExpiration(op);
    }

    @Override
    public boolean isValid(int op, int status)
    {
        return mBFProtocal.isValid(op, status);
    }

    @Override
    public DeviceType getDeviceType()
    {
        return DeviceType.BODAY_FAT;
    }

    /**
     * Receives only the delayed message 0 queued in unpack; when it fires, the timeout is reported
     * as an ordinary reply.
     */
    Handler timeError = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 0:
                Reply reply = new Reply();
                reply.command = 3;// 超时错误
                reply.status = -1;
                reply.detail = new String("err time out").getBytes();
                onNextOperation(reply);
                break;
            }
        }
    };

    @Override
    public Reply[] unpack(int channel, byte[] data)
    {
        Reply[] replys = mBFProtocal.unpack(channel, data);

        for (Reply reply : replys) {
            if (reply.command == 3) {
                // Each empty-detail reply queues another timer, so two such replies arm two; one
                // reply with content removes every pending timer.
                if (reply.detail.length == 0) {
                    timeError.sendEmptyMessageDelayed(0, 9000);// 延迟9秒，
                } else {
                    timeError.removeMessages(0);
                }
            }

        }
        return replys;
    }
}
