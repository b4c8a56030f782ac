/*
 * Registers the oxygen ring as a BLE measuring device and hands all packing, unpacking, expiry and
 * reply matching to one ORProtocal instance. Each finished reply is turned into a Handler message
 * that carries the command number, the status and the decoded text, and the message is posted 100
 * ms later.
 */
package com.sellarel.mcloud.background.oxygenring;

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

public class ORWorker extends BTCommunicator {

	private ORProtocal mORProtocal;
	private Handler mHandler = null;

	/**
	 * Must run before BFactory can create this worker; device id 200 is the same value ORProtocal
	 * passes to Decode and that the message below uses as its what.
	 */
	public static void loadclass() {
		MeasureDevice device = new MeasureDevice();
		device.type = DeviceType.OXYGEN_RING;
		device.deviceId = 200;
		device.childDeviceIds = new int[] { 200 };
		device.channelType = BFactory.ChannelType.BLE;
		device.isAutoOpen = true;
		device.workerClass = ORWorker.class;
		BFactory.registerMeasureDevice(device);
	}

	public ORWorker(Handler handler, IChannel channel) {
		super(handler, channel);
		mORProtocal = new ORProtocal();
		mHandler = handler;
	}

	@Override
	public byte[] pack(Request request) {
		return mORProtocal.pack(request);
	}

	@Override
	public Reply[] unpack(int deviceType, byte[] data) {
		return mORProtocal.unpack(deviceType, data);
	}

	@Override
	public int getExpiration(int cmd) {
		return mORProtocal.getExpiration(cmd);
	}

	@Override
	public boolean isValid(int rep, int ins) {
		return mORProtocal.isValid(rep, ins);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.OXYGEN_RING;
	}

	@Override
	public Request onNextOperation(Reply reply) {
		int what = reply.command;
		Message message = mHandler.obtainMessage();
		message.what = 200;
		// The device number goes in the high 16 bits and its parent type is ORed into the low
		// bits, so a receiver recovers the number with arg1 >> 16.
		message.arg1 = BFactory.getDeviceNum(getDeviceType()) << 0x10 | BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()));
		message.arg2 = reply.command;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", reply.status);
		// detail already holds text produced by ORProtocal.unpack, so it is decoded with the
		// default charset; a null detail is sent as a null string.
		String string = reply.detail == null ? null : new String(reply.detail);
		map.put("detail", string);
		message.obj = map;

		mHandler.sendMessageDelayed(message, 100);
		// Returns null for every reply, so the outcome is reported only through the Handler
		// message.
		return null;
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> parms) {

	}

}
