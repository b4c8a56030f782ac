/*
 * Bluetooth worker for device 201 that hands byte work to a single PProtocal and relays replies to
 * a Handler. loadclass registers a MeasureDevice for BFactory with ID 201, BLE channel, auto-open
 * and this class as the worker. pack, unpack, getExpiration and isValid delegate to the one
 * PProtocal, so its step state lasts as long as this worker. onNextOperation posts each reply as a
 * message and asks for no follow-up request.
 */
package com.sellarel.mcloud.background.pedometer;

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

public class PWorker extends BTCommunicator {
	private PProtocal mPProtocal = new PProtocal();
	private Handler mHandler = null;

	public static void loadclass() {
		MeasureDevice device = new MeasureDevice();
		device.type = DeviceType.SJM;
		device.deviceId = 201;
		device.childDeviceIds = new int[] { 201 };
		device.channelType = BFactory.ChannelType.BLE;
		device.isAutoOpen = true;
		device.workerClass = PWorker.class;
		BFactory.registerMeasureDevice(device);
	}

	public PWorker(Handler handler, IChannel channel) {
		super(handler, channel);
		mHandler = handler;
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.SJM;
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> params) {

	}

	@Override
	public Request onNextOperation(Reply reply) {
		Message msg = mHandler.obtainMessage();
		msg.what = 200;
		// arg1 carries the device number in the upper 16 bits and its parent type in the lower
		// bits: number 3 with parent type 1 gives 0x30001.
		msg.arg1 = (BFactory.getDeviceNum(getDeviceType()) << 16)
				| BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()));
		msg.arg2 = reply.command;
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("status", reply.status);
		data.put("detail",
				reply.detail == null ? null : (new String(reply.detail)));
		msg.obj = data;
		// Posted 100 ms later, not at once.
		mHandler.sendMessageDelayed(msg, 100);

		return null;
	}

	@Override
	public byte[] pack(Request req) {
		return mPProtocal.pack(req);
	}

	@Override
	public Reply[] unpack(int deviceNo, byte[] datas) {
		return mPProtocal.unpack(deviceNo, datas);
	}

	@Override
	public int getExpiration(int cmd) {
		return mPProtocal.getExpiration(cmd);
	}

	@Override
	public boolean isValid(int cmdFrom, int cmdTo) {
		return mPProtocal.isValid(cmdFrom, cmdTo);
	}
}
