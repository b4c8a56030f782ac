/*
 * Registers and drives a blood-pressure worker on the classic Bluetooth channel (BT_2); a
 * BPProtocal instance handles byte packing, unpacking, timeouts and reply matching. loadclass
 * records the device description with BFactory under id 1. onNextOperation forwards each decoded
 * reply to the Handler as a what-200 message whose obj is a status and detail map, and it returns
 * null rather than a next Request.
 */
package com.sellarel.mcloud.background.bloodpressure;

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

/**
 * 血压设备的数据处理类。
 * 
 */
public class BPWorker extends BTCommunicator {

	private BPProtocal mBPProtocal;

	private Handler mHandler = null;

	/**
	 * Registers id 1 with only itself as child and BT_2 as channel, unlike the BLE workers.
	 */
	public static void loadclass() {
		MeasureDevice device = new MeasureDevice();
		device.type = DeviceType.BLOOD_PRESSURE;
		device.deviceId = 1;
		device.childDeviceIds = new int[] { 1 };
		device.channelType = BFactory.ChannelType.BT_2;

		device.isAutoOpen = true;
		device.workerClass = BPWorker.class;
		BFactory.registerMeasureDevice(device);
	}

	public BPWorker(Handler handler, IChannel channel) {
		super(handler, channel);
		mBPProtocal = new BPProtocal();
		mHandler = handler;
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> data) {

	}

	@Override
	public Request onNextOperation(Reply reply) {

		int mCmd = reply.command;

		Message msg = mHandler.obtainMessage();
		
		// arg1 低16位为父设备类型，高16位为设备编号
		msg.what = 200;
		// The parent type goes in the low 16 bits and the device number in the high 16; for
		// example, type 2 and number 1 give 2 | 65536 = 65538.
		msg.arg1 = BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()))
				| BFactory.getDeviceNum(getDeviceType()) << 16;
		msg.arg2 = reply.command;
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("status", reply.status);
		// Uses the default charset; a null payload, such as a failed device-id parse, is passed on
		// as null.
		data.put("detail", reply.detail == null ? null : new String(
				reply.detail));
		msg.obj = data;
		// Each reply is delivered 100 ms after it is handled.
		mHandler.sendMessageDelayed(msg, 100);

		return null;

	}

	/**
	 * The overrides below delegate unchanged to the protocol instance.
	 */
	@Override
	public byte[] pack(Request request) {
		return mBPProtocal.pack(request);
	}

	@Override
	public Reply[] unpack(int expect, byte[] reply) {
		return mBPProtocal.unpack(expect, reply);
	}

	@Override
	public int getExpiration(int cmd) {
		return mBPProtocal.getExpiration(cmd);
	}

	@Override
	public boolean isValid(int send, int get) {
		return mBPProtocal.isValid(send, get);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BLOOD_PRESSURE;
	}

}
